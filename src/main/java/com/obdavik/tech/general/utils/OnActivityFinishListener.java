package com.obdavik.tech.general.utils;

/**
 * Told when a page shown over an activity (a dialog, a room, a mini-activity) closes.
 */
public interface OnActivityFinishListener {
	void finishActivity();
}
