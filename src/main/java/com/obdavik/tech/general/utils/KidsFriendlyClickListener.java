package com.obdavik.tech.general.utils;

import android.os.SystemClock;
import android.view.View;

import java.util.concurrent.Callable;

/**
 * Runs the action on a tap, but ignores a tap that comes within a second of the last one it ran,
 * so a child's repeated taps open a page only once.
 */
public class KidsFriendlyClickListener implements View.OnClickListener {

	private static final long s_minDelayBetweenClicks = 1000;
	private Callable<Void> m_action;
	private long m_lastClickTime = -s_minDelayBetweenClicks;

	public KidsFriendlyClickListener(Callable<Void> i_action) {
		m_action = i_action;
	}

	@Override
	public void onClick(View i_view) {
		long now = SystemClock.elapsedRealtime();
		if (now - m_lastClickTime < s_minDelayBetweenClicks) {
			return;
		}
		m_lastClickTime = now;
		try {
			m_action.call();
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
