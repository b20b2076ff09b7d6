package obdavik.smart.tech.baby.puzzles.services;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * View animations shared by the lesson pages.
 */
public class CViewAnimationService {

	/**
	 * Scales the view about its centre from (fromX, fromY) to (toX, toY), e.g. 0 to 1 pops it in.
	 */
	public static void scaleAnimation(View i_view, float i_fromX, float i_toX, float i_fromY, float i_toY, long i_duration, long i_startOffset) {
		ScaleAnimation animation = new ScaleAnimation(i_fromX, i_toX, i_fromY, i_toY,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(i_duration);
		animation.setStartOffset(i_startOffset);
		i_view.startAnimation(animation);
	}
}
