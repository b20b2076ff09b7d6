/*
 * Reads the width and height in pixels once, when it is built, from the context's display metrics,
 * so a later change of size is not seen.
 */
package com.obdavik.tech.general.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen size in pixels.
 */
public class DisplayService {

	private int m_width;
	private int m_height;

	public DisplayService(Context i_context) {
		DisplayMetrics metrics = i_context.getResources().getDisplayMetrics();
		m_width = metrics.widthPixels;
		m_height = metrics.heightPixels;
	}

	public int getWidth() {
		return m_width;
	}

	public int getHeight() {
		return m_height;
	}
}
