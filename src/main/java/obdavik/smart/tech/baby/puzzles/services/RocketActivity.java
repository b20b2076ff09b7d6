/*
 * Plays a short full-screen rocket celebration in a transparent dialog: applause, then eight
 * animated rockets launched from random spots at the bottom on staggered timers, climbing off the
 * top. Tapping a rocket plays a rocket sound and makes it finish its climb four times faster. The
 * banner is hidden while it runs, and a timer dismisses the dialog after the last launch. That
 * dismissal notifies the finish listener and brings the banner back.
 */
package obdavik.smart.tech.baby.puzzles.services;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obdavik.tech.baby.buzzles.services.R;
import com.obdavik.tech.general.utils.CExamAudioPlayer;
import com.obdavik.tech.general.utils.DisplayService;
import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.general.utils.MemoryManagement;
import com.obdavik.tech.general.utils.OnActivityFinishListener;
import com.obdavik.tech.general.utils.RandomService;
import com.obdavik.tech.general.utils.ViewService;
import com.obdavik.tech.monetization.AdsMediator;

import java.util.Date;

public class RocketActivity
{
	private Activity m_context;
	private Dialog m_dialog;
	private int m_displayWidth;
	private int m_displayHeight;
	/**
	 * One of these is picked at random for each tap on a rocket.
	 */
	Integer[] m_rocketSounds = {R.raw.rocket_2, R.raw.rocket_3};
	private OnActivityFinishListener m_activityFinishListener;
	/**
	 * Static, with each color listed twice for eight rockets; ShowRockets shuffles it in place, so
	 * the order carries over from one run to the next.
	 */
	private static Integer[] m_rockets = {
		R.drawable.rocket_green_animation, R.drawable.rocket_green_animation,  
		R.drawable.rocket_red_animation, R.drawable.rocket_red_animation, 
		R.drawable.rocket_yellow_animation,R.drawable.rocket_yellow_animation, 
		R.drawable.rocket_purple_animation, R.drawable.rocket_purple_animation
	};
	private CApplicationController m_applicationController;
	private CExamAudioPlayer m_examAudioPlayer;

	
	public RocketActivity(Activity context, 
			OnActivityFinishListener activityFinishListener)
	{
		m_activityFinishListener = activityFinishListener;
		m_context= context;
		m_applicationController = CApplicationController.instance(m_context);
		DisplayService displayService = new DisplayService(m_context);
		m_displayWidth = displayService.getWidth();
		m_displayHeight = displayService.getHeight();
		m_examAudioPlayer = m_applicationController.m_examAudioPlayer;
	}

	private Integer image(String imageName)
	{
		return ImageService.getImageThumbId(m_context, imageName);
	}

	/**
	 * Must be called to show the effect; the banner is hidden here and restored only by the
	 * dismiss listener, so the two stay paired.
	 */
	public void StartActivity()
	{
		AdsMediator.getInstance(m_context).hideBanner(false);
		m_dialog = new Dialog(m_context, R.style.NoTitleDialog);
		ViewService.SetFullPage(m_dialog);
		m_dialog.setContentView(R.layout.feedback_page);
	     // Left to right, so the rockets' left margins count from the left edge in right-to-left
	     // locales too.
	     RelativeLayout layout = new RelativeLayout(m_context);
		layout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		ViewGroup.LayoutParams paramss = new ViewGroup.LayoutParams(
				m_displayWidth, m_displayHeight);
		// A touch outside does not end the effect; the timer at the end of ShowRockets dismisses
		// the dialog.
		m_dialog.setCanceledOnTouchOutside(false);
		m_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));
	    m_dialog.addContentView(layout, paramss);
	    ViewService.SafeShow(m_dialog);
	    m_dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
	    {
			@Override
			public void onDismiss(DialogInterface arg0)
			{
				m_activityFinishListener.finishActivity();
				AdsMediator.getInstance(m_context).showBanner(false);
			}
		});
	    ShowRockets(layout);
	}

	private Integer getRocketSound()
	{
		// The modulo keeps a non-negative random number inside the array, here index 0 or 1.
		int randomIndex = RandomService.rand(0, 1000) % m_rocketSounds.length;
		
		return m_rocketSounds[randomIndex];
	}
	
	
	private void ShowRockets(final RelativeLayout layout)
	{
    	//feedback effect.
    	Handler handler = new Handler();
    	handler.postDelayed(new Runnable()
        {              
            @Override
            public void run()
            {
            	m_examAudioPlayer.playApplause();
            } } , 300);

    	// The launch delay in ms, cumulative: each rocket starts a random multiple of 150 ms after
    	// the one before.
    	long time=300;
    	
    	RandomService.shuffle(m_rockets);
    	for (int i = 0; i < m_rockets.length; i ++)
    	{
        	// On a 1920 px wide display the rocket is 255 px wide, each of the 15 slots is (1920 -
        	// 255) / 15 = 111 px, and slot 5 gives a left margin of 555.
        	int rocketWidth = 170 * m_displayWidth / 1280;
    		int rocketHeight = ImageService.getScalledHeight(m_context, R.drawable.red_1, rocketWidth);

        	int width = (m_displayWidth - rocketWidth) / 15;
        	int index = RandomService.rand(1 , 15);
    		int leftMargin = index * width;
        	
    		final Integer rocketThumbId = m_rockets[i];
    		if(i != 0)
    			time += RandomService.rand(1, 4) * 150;
    		
    		Handler launchHandler = new Handler();
    		launchHandler.postDelayed(new Runnable()
	        {              
	            @Override
	            public void run()
	            {
	            	// A top margin of the display height and a bottom margin of minus the rocket
	            	// height start it just below the visible area; red_1 only sets the size before
	            	// the animation background replaces it.
	            	View rocketView = ImageService.addImageWithWidthToLayout(R.drawable.red_1, 
	            			rocketWidth, layout, leftMargin, m_displayHeight, 
	            			0, -rocketHeight, -1, 
	            			null);
	            	
	            	rocketView.setBackgroundResource(rocketThumbId);
	            	rocketView.setTag(rocketThumbId);
		       		AnimationDrawable animation = (AnimationDrawable) rocketView.getBackground();
		            animation.start();
		        	// Climbs past the top by the screen height plus three rocket heights, so it
		        	// leaves the screen fully.
		        	final int y =  -(m_displayHeight + (rocketHeight * 3));
					// Between 4800 and 6000 ms; a random 90 gives 90 * 6000 / 100 = 5400 ms.
					long duration = RandomService.rand(80, 100) * 6000L / 100L;
					ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(rocketView, "translationY", 0 , y);
					objectAnimator.setDuration(duration);
					final Date playTime = new Date();
					final AnimatorSet animationSet = new AnimatorSet();
					animationSet.play(objectAnimator);
					animationSet.start();
					rocketView.setOnClickListener(new View.OnClickListener()
					{
						private AnimatorSet m_fasterClimb;

						@Override
						public void onClick(View v)
						{
							// Cancel the climb first, and the faster climb of an earlier tap, or two
							// animators would drive translationY at once.
							animationSet.cancel();
							if (m_fasterClimb != null)
							{
								m_fasterClimb.cancel();
							}
							m_examAudioPlayer.playRawAudioFile(getRocketSound());
							Date clickDate = new Date();
							long diffTime = clickDate.getTime() - playTime.getTime();
							// A quarter of the time left: with 5400 ms and a tap at 1400 ms it is
							// (5400 - 1400) / 4 = 1000 ms.
							long endDuration = (duration - diffTime) / 4;
							
							int loc[] = new int[2];
							v.getLocationOnScreen(loc);
							// Turns the rocket's on-screen top into a translation from its launch
							// spot, shifted by a sixth of its height, so the faster climb starts
							// about where the rocket is.
							ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(v, "translationY", -(m_displayHeight - loc[1] - v.getHeight() / 6)
									, y);
							objectAnimator.setDuration(endDuration);
							AnimatorSet fasterClimb = new AnimatorSet();
							fasterClimb.play(objectAnimator);
							fasterClimb.start();
							m_fasterClimb = fasterClimb;
						}
					});
					// Removal stays timed to the original climb plus 100 ms, whether or not the
					// rocket was tapped.
					handler.postDelayed(new Runnable()
	    	        {              
	    	            @Override
	    	            public void run()
	    	            {
					    	MemoryManagement.removeView(rocketView);
	    	            }
	    	        } , duration + 100);
	            	
	            }
	        } , time);
    	}

    	handler.postDelayed(new Runnable()
        {              
            @Override
            public void run()
            {
		    	// Fires 4000 ms after the last launch delay, and the dismiss listener then runs
		    	// the finish callback and shows the banner again.
		    	ViewService.SafeDismiss(m_dialog);
            }
        } , time + 4000);
	}
}
