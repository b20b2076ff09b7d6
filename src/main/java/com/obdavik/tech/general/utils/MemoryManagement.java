package com.obdavik.tech.general.utils;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

public class MemoryManagement {

	/**
	 * Takes the view out of its parent, if it still has one.
	 */
	public static void removeView(View i_view) {
		if (i_view.getParent() != null) {
			((ViewGroup) i_view.getParent()).removeView(i_view);
		}
	}

	/**
	 * Releases the backgrounds of the root's children, all the way down, and removes them; the
	 * root's own background goes too when i_withRoot is true.
	 */
	public static void unbindDrawables(View i_root, boolean i_withRoot) {
		if (i_root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) i_root;
			for (int i = 0; i < group.getChildCount(); i++) {
				unbindDrawables(group.getChildAt(i), true);
			}
			group.removeAllViews();
		}
		if (i_withRoot) {
			Drawable background = i_root.getBackground();
			if (background != null) {
				background.setCallback(null);
				i_root.setBackground(null);
			}
		}
	}
}
