package com.obdavik.tech.general.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Drawables by name, their sizes at the image's own aspect ratio, and image views placed by
 * margins. A view added here shows its drawable as its background, so an animation list can be
 * started from getBackground().
 */
public class ImageService {

	/**
	 * The drawable with that name, 0 when there is none.
	 */
	public static int getImageThumbId(Context i_context, String i_name) {
		return i_context.getResources().getIdentifier(i_name, "drawable", i_context.getPackageName());
	}

	public static int getScalledHeight(Context i_context, int i_res, int i_width) {
		Drawable drawable = getDrawable(i_context, i_res);
		return i_width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
	}

	public static int getScalledWidth(Context i_context, int i_res, int i_height) {
		Drawable drawable = getDrawable(i_context, i_res);
		return i_height * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
	}

	/**
	 * The width of i_image when i_background is shown i_backgroundWidth wide, both at one scale.
	 */
	public static int getImageWidthOnBackground(Context i_context, int i_image, int i_background, int i_backgroundWidth) {
		return i_backgroundWidth * getDrawable(i_context, i_image).getIntrinsicWidth() / getDrawable(i_context, i_background).getIntrinsicWidth();
	}

	/**
	 * Adds an image i_width wide, as high as its aspect ratio gives, with those margins and,
	 * unless i_rule is -1, that rule (anchored on i_relativeView when one is given).
	 */
	public static ImageView addImageWithWidthToLayout(Integer i_res, int i_width, RelativeLayout i_layout,
			int i_left, int i_top, int i_right, int i_bottom, int i_rule, View i_relativeView) {
		Context context = i_layout.getContext();
		ImageView image = new ImageView(context);
		image.setBackgroundResource(i_res);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(i_width, getScalledHeight(context, i_res, i_width));
		params.setMargins(i_left, i_top, i_right, i_bottom);
		if (i_rule != -1) {
			if (i_relativeView != null) {
				params.addRule(i_rule, i_relativeView.getId());
			}
			else {
				params.addRule(i_rule);
			}
		}
		i_layout.addView(image, params);
		return image;
	}

	public static ImageView addImageToLayout(Integer i_res, int i_width, int i_height,
			int i_left, int i_top, int i_right, int i_bottom, LinearLayout i_layout) {
		ImageView image = new ImageView(i_layout.getContext());
		image.setBackgroundResource(i_res);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(i_width, i_height);
		params.setMargins(i_left, i_top, i_right, i_bottom);
		i_layout.addView(image, params);
		return image;
	}

	/**
	 * Shows i_res in place of the view's image, as its background like the views added here.
	 */
	public static void setImage(ImageView i_view, Integer i_res) {
		i_view.setBackgroundResource(i_res);
	}

	public static void setBackground(View i_view, Integer i_res) {
		i_view.setBackgroundResource(i_res);
	}

	private static Drawable getDrawable(Context i_context, int i_res) {
		return i_context.getResources().getDrawable(i_res, null);
	}
}
