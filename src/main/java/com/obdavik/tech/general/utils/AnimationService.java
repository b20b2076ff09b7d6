package com.obdavik.tech.general.utils;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class AnimationService {

	private static final float s_defaultPumpScale = 1.2f;

	public static void pump(View i_view, long i_duration) {
		pump(i_view, s_defaultPumpScale, i_duration, 0, 0);
	}

	/**
	 * Grows the view to i_scale about its centre and back in i_duration, then i_repeatCount more
	 * times.
	 */
	public static void pump(View i_view, float i_scale, long i_duration, int i_repeatCount, long i_startOffset) {
		ScaleAnimation animation = new ScaleAnimation(1f, i_scale, 1f, i_scale,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(i_duration / 2);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setRepeatCount(i_repeatCount * 2 + 1);
		animation.setStartOffset(i_startOffset);
		i_view.startAnimation(animation);
	}

	/**
	 * i_repeatCount fades of i_duration each, back and forth between i_from and i_to: the dress
	 * help's 4 fades of 300 ms end as its image is cleared at 1200 ms.
	 */
	public static void fade(View i_view, float i_from, float i_to, long i_duration, int i_repeatCount, long i_startOffset) {
		AlphaAnimation animation = new AlphaAnimation(i_from, i_to);
		animation.setDuration(i_duration);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setRepeatCount(i_repeatCount - 1);
		animation.setStartOffset(i_startOffset);
		i_view.startAnimation(animation);
	}

	/**
	 * The sum of the frames' durations, in ms.
	 */
	public static long getDuration(AnimationDrawable i_animation) {
		long duration = 0;
		for (int i = 0; i < i_animation.getNumberOfFrames(); i++) {
			duration += i_animation.getDuration(i);
		}
		return duration;
	}
}
