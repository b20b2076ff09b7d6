/*
 * Shows the app's shared control buttons (remove ads, rate us, music, sound, surprise, more apps)
 * and an animated help pointer on a caller's RelativeLayout, each placed through
 * ImageService.addImageWithWidthToLayout and wired to a click handler. Purchases, the market page,
 * the music setting and the full-version check go through the shared CApplicationController, while
 * the sound setting lives in static CExamAudioPlayer state. The surprise and more-apps pages open
 * from their buttons' handlers. The help pointer slides from a source to a destination point and
 * replays on a timer before removing itself.
 */
package obdavik.smart.tech.baby.puzzles.services;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdavik.tech.adsutils.ObdavikAppAddsPage;
import com.obdavik.tech.baby.buzzles.services.R;
import com.obdavik.tech.general.utils.AnalyticsLogger;
import com.obdavik.tech.general.utils.CExamAudioPlayer;
import com.obdavik.tech.general.utils.DisplayService;
import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.general.utils.KidsFriendlyClickListener;
import com.obdavik.tech.general.utils.MemoryManagement;
import com.obdavik.tech.gifts.SurprisePage;
import com.obdavik.tech.gifts.SurprisePageData;

import java.util.concurrent.Callable;

public class GeneralServices 
{
	private int m_displayWidth;
	private int m_displayHeight;
	private Activity m_context;
	private AnalyticsLogger m_analyticsLogger;
	private CExamAudioPlayer m_examAudioPlayer;
	private CApplicationController m_applicationController;
	private ObdavikAppAddsPage m_obdavikAdsPage;

	
	/**
	 * Takes the shared controller from CApplicationController.instance and reuses its audio
	 * player, so every button here plays through one player and reads the same settings; the ads
	 * page is made once and reused by every LoadMoreAppsPage call.
	 */
	public GeneralServices(Activity context)
	{
		m_context = context;
		m_applicationController= CApplicationController.instance(m_context);
		m_examAudioPlayer = m_applicationController.m_examAudioPlayer;
		DisplayService displayService = new DisplayService(m_context);
		m_displayWidth = displayService.getWidth();
		m_displayHeight = displayService.getHeight();
		m_analyticsLogger = new AnalyticsLogger(m_context);
		m_obdavikAdsPage = new ObdavikAppAddsPage(m_context, false);
	}
	
	/**
	 * Position and size arguments go straight to ImageService; a tap starts the full-version
	 * purchase through the controller with this activity.
	 */
	public void AddRemoveAdsButton(RelativeLayout layout, Integer thumbId, int width, 
			int left, int top, int right, int bottom, int rule, View relativeView)
	{
		View noAddsButton = ImageService.addImageWithWidthToLayout(thumbId, 
				width, layout, left,  top, right, bottom, rule, relativeView);
		noAddsButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				m_applicationController.purchaseFullVersion(m_context);
			}
		});
	}
	
	/**
	 * Placed with zero right and bottom margins, rule -1 and no anchor view, the same fixed values
	 * the music, sound, more-apps and pointer images use; a tap logs the event and then opens this
	 * app's own package on the market.
	 */
	public void AddRateUsButton(RelativeLayout layout, Integer thumbId, 
			int width, int left, int top)
	{
		View rateUsbutton = ImageService.
				addImageWithWidthToLayout(thumbId, width, 
						layout, left, top, 0, 0, -1, null);
		rateUsbutton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				m_analyticsLogger.logEvent("rate-yes");
				m_applicationController.showAppAtMarket(m_context.getPackageName());
			}
		});
	}
	
	/**
	 * The picture is chosen from the music state when the button is made, so it matches the
	 * setting from the start.
	 */
	public void AddMusicButton(RelativeLayout layout, Integer musicOnThumb, 
				Integer musicOffThumb, int width, int left, int top)
	{
		View musicButton = ImageService.
				addImageWithWidthToLayout(m_applicationController.isMusicEnabled()? 
						musicOnThumb : musicOffThumb, width, 
						layout, left, top, 0, 0, -1, null);
		musicButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				m_examAudioPlayer.playSimpleClickSound();
				revertMusicSetting();
				// Read after the toggle, so the picture shows the new state; reading it first
				// would leave the image one tap behind.
				v.setBackgroundResource(m_applicationController.isMusicEnabled()? 
						musicOnThumb : musicOffThumb);
			}

			// Logs the state being switched to: if music was enabled it logs "off" and turns it
			// off, otherwise it logs "on" and turns it on.
			private void revertMusicSetting()
			{
				if(m_applicationController.isMusicEnabled())
				{
					m_analyticsLogger.logEvent("setting", "music", "off");
					m_applicationController.turnMusicOff();
				}
				else
				{
					m_analyticsLogger.logEvent("setting", "music", "on");
					m_applicationController.turnMusicOn(true);
				
				}
			}
		});
	}
	
	/**
	 * The final parameters are only used inside the tap handler, where they fill the surprise
	 * page's data; the tap goes through KidsFriendlyClickListener rather than a plain click
	 * listener.
	 */
	public void AddSurpriseButton(RelativeLayout layout, Integer surpriseThumb, int width, 
			int left, int top, int right, int bottom, int rule, View relativeView,
			final Integer fullPageBg, final Integer prisesPageBg, final Integer prisesContainerThumbId,
			final String prisePrefix, final String priseShadowPrefix, final Integer layoutId, final Integer contentViewId
	)
	{
		View surpriseButton =	ImageService.addImageWithWidthToLayout(surpriseThumb, 
				width , layout, left, top, 
				right, bottom, rule, relativeView);
		surpriseButton.setOnClickListener(new KidsFriendlyClickListener(new Callable<Void>()
		{
			@Override
			public Void call()
			{
				
				// A new page is built on every tap, so nothing from an earlier showing is held
				// here.
				SurprisePage surprisePage = new SurprisePage(
						"baby_puzzles", m_context, m_applicationController.m_languageService, 
						layoutId, 
						contentViewId,
						new SurprisePageData(
								fullPageBg,
								prisesPageBg,
								prisesContainerThumbId,
								0,
								0,
								0,
								prisePrefix,
								priseShadowPrefix,
								15,
								false,
								true
						),
						null
				);
				surprisePage.Show();
				return null;
			}
		}));
	}

	
	/**
	 * Returns the image so the caller can keep a handle on it; it is shown unless
	 * shallShowMoreAppsButton says otherwise.
	 */
	public ImageView AddMoreAppsButton(RelativeLayout layout,
			final int layoutId, int width,
			int left, int top)
	{
		final ImageView  moreApps = ImageService.addImageWithWidthToLayout(R.drawable.more_apps_icon_animation,  width, layout, left
				, top, 0, 0, -1, null);
        // The cast needs more_apps_icon_animation to be an animation-list drawable, or it throws
        // ClassCastException.
        AnimationDrawable animation = (AnimationDrawable) moreApps.getBackground();
        animation.start();
		if(!shallShowMoreAppsButton())
        	moreApps.setVisibility(View.INVISIBLE);
		// In the full version only a long press opens the page; otherwise a tap does, through
		// KidsFriendlyClickListener, and each path logs its own event name.
		if(m_applicationController.isFullVersion())
			moreApps.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					m_analyticsLogger.logEvent("more_apps_long_click");
					// LoadMoreAppsPage logs "more-apps" too, so each opening records two events.
					LoadMoreAppsPage(layoutId);
					return true;
				}
			});			
		else
			moreApps.setOnClickListener(new KidsFriendlyClickListener(new Callable<Void>()
			{
				@Override
				public Void call()
				{
					m_analyticsLogger.logEvent("more_apps");
					LoadMoreAppsPage(layoutId);
					return null;
				}
			}));
		return moreApps;
}

		/**
		 * Returns true as written, so AddMoreAppsButton leaves the button visible unless a
		 * subclass overrides this.
		 */
		public boolean shallShowMoreAppsButton()
	{
		  return true;
	}

	public void LoadMoreAppsPage(int layoutId)
	{
	    m_analyticsLogger.logEvent("more-apps");
		m_obdavikAdsPage.Load(layoutId, m_context);
	}

	/**
	 * The state comes from static CExamAudioPlayer methods, so it is shared by every screen;
	 * unlike music, toggling it logs nothing.
	 */
	public void AddSoundButton(RelativeLayout layout, Integer soundOnThumb, 
			Integer soundOffThumb, int width, int left, int top)
	{
		View soundButton = ImageService.
				addImageWithWidthToLayout(CExamAudioPlayer.isSoundOn()? 
						soundOnThumb : soundOffThumb, width, 
						layout, left,top, 0, 0, -1, null);
		soundButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				m_examAudioPlayer.playSimpleClickSound();
				revertSoundSetting();
				v.setBackgroundResource(CExamAudioPlayer.isSoundOn()? 
						soundOnThumb : soundOffThumb);
			}

			private void revertSoundSetting()
			{
				if(CExamAudioPlayer.isSoundOn())
					CExamAudioPlayer.turnSoundOff();
				else
					CExamAudioPlayer.turnSoundOn();
			}
		});
	}
	
	/**
	 * Both translations start at 0, so the pointer is first laid out at the source point and the
	 * deltas are measured from it.
	 */
	public void AddHelpPointer(RelativeLayout layout, int pointerWidth,  
			final Point source, final Point destination, long moveArroundDuration, 
			final long moveSourceToDestDuration, final int repeatCount)
	{
		int sourceX = source.x;
		int sourceY = source.y;
        final ImageView pointer = ImageService.addImageWithWidthToLayout(R.drawable.pointer,
				pointerWidth, layout, sourceX, sourceY, 0, 0, -1, null);
		
		// For example source (100, 200) and destination (400, 250) give deltaX 300 and deltaY 50:
		// 300 px right, then 50 px down.
		int deltaX = destination.x - source.x;
		ObjectAnimator moveArround = ObjectAnimator.ofFloat(pointer, "translationX",  0, deltaX);
		moveArround.setDuration(moveArroundDuration);
		
		int deltaY = destination.y - source.y;
		ObjectAnimator moveSourceToDest = ObjectAnimator.ofFloat(pointer, "translationY",  0, deltaY);
		moveSourceToDest.setDuration(moveSourceToDestDuration);
		final AnimatorSet pointerAnimation = new AnimatorSet();
		// Sequential: the horizontal move runs for moveArroundDuration, then the vertical move for
		// moveSourceToDestDuration.
		pointerAnimation.play(moveArround).before(moveSourceToDest);
		pointerAnimation.start();
		// replay the animation repeatCount more times, then remove the pointer
		pointerAnimation.addListener(new Animator.AnimatorListener()
		{
			// A copy the listener can count down, since the parameter itself is final.
			int m_repeatCount = repeatCount;
			
			@Override
			public void onAnimationStart(Animator animation)
			{
			}
			
			@Override
			public void onAnimationRepeat(Animator animation)
			{
			}
			
			@Override
			public void onAnimationEnd(Animator animation)
			{
				// With repeatCount 2 the pointer plays three times, hidden for 500 ms between
				// runs; the count drops only inside the delayed run, after the restart.
				if(m_repeatCount > 0){
					pointer.setVisibility(View.INVISIBLE);
					new Handler().postDelayed(new Runnable() {
			            
			            @Override
			            public void run() {
			            	pointer.setVisibility(View.VISIBLE);
			            	pointerAnimation.start();
	                        m_repeatCount--;
			            }
					}, 500);
				}
				else
					MemoryManagement.removeView(pointer);				
			}
			
			@Override
			public void onAnimationCancel(Animator animation)
			{
			}
		});
	}

}
