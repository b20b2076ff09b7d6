package com.obdavik.tech.general.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class ViewService {

	/**
	 * A full-screen window without a title; called before setContentView.
	 */
	public static void SetFullPage(Dialog i_dialog) {
		i_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = i_dialog.getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * Shows the dialog unless its activity is finishing.
	 */
	public static void SafeShow(Dialog i_dialog) {
		Context context = i_dialog.getContext();
		while (!(context instanceof Activity) && context instanceof ContextWrapper) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		i_dialog.show();
	}

	/**
	 * Dismisses the dialog only while it is showing.
	 */
	public static void SafeDismiss(Dialog i_dialog) {
		if (i_dialog != null && i_dialog.isShowing()) {
			i_dialog.dismiss();
		}
	}

	/**
	 * Immersive full screen: the system bars hide until the user swipes them in.
	 */
	public static void hideSystemUI(Activity i_activity) {
		i_activity.getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}
}
