// Stand-in for the analytics service's client: each event goes to the Android log.
package com.obdavik.tech.general.utils;

import android.content.Context;
import android.util.Log;

public class AnalyticsLogger {
	private static final String TAG = "Analytics";

	public AnalyticsLogger(Context i_context) {
	}

	public void logEvent(String i_event) {
		Log.i(TAG, i_event);
	}

	public void logEvent(String i_event, String i_param, String i_value) {
		Log.i(TAG, i_event + ": " + i_param + "=" + i_value);
	}
}
