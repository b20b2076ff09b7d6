package com.obdavik.tech.general.utils;

/**
 * Told when a full-page ad opens and when it closes.
 */
public interface FullPageAdListener {
	void onOpen();
	void onClose();
}
