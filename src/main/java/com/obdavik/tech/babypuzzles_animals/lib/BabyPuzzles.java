/*
 * Runs the game's landscape, full-screen start menu: a pulsing play button in the center and a row
 * of menu buttons along the top, all sized and spaced as fractions of the display width. Tapping
 * play, or a section icon in the two-by-three sections grid, stores the chosen section in the
 * static BabyPuzzlesLesson.s_sectionType and then starts that activity. Background music follows
 * the activity lifecycle through CApplicationController. m_keepMusicWhenStoppingActivity marks the
 * hand-off to a lesson so that pause and stop leave the music playing. Outside the full version, a
 * back press may open an ad page instead of leaving.
 */
package com.obdavik.tech.babypuzzles_animals.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obdavik.tech.adsutils.AppAdsProvider;
import com.obdavik.tech.adsutils.ObdavikAppAddsPage;
import com.obdavik.tech.babybuzzlesanimal.lib.R;
import com.obdavik.tech.general.utils.AnalyticsLogger;
import com.obdavik.tech.general.utils.CExamAudioPlayer;
import com.obdavik.tech.general.utils.DisplayService;
import com.obdavik.tech.general.utils.HorizontalPageScrollView;
import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.general.utils.LanguageService;
import com.obdavik.tech.general.utils.MemoryManagement;
import com.obdavik.tech.general.utils.ViewService;

import obdavik.smart.tech.baby.puzzles.services.CApplicationController;
import obdavik.smart.tech.baby.puzzles.services.GeneralServices;
import obdavik.smart.tech.baby.puzzles.services.ILesson;

public class BabyPuzzles extends Activity
{
	private Intent backgroundMusicService;
	private int m_displayWidth;
	private int m_displayHeight;
	private RelativeLayout m_sectionIconsLayout;
	private AnalyticsLogger m_flurryLogger;
	private GeneralServices m_generalServices;
	private ImageView m_moreApps;
    private ImageView m_title;
    private ImageView m_languageFlag;
    private ImageView m_playImage;
    /**
     * Set just before a lesson is started and cleared in onStart, so only the move into a lesson
     * skips pausing or stopping the music.
     */
    private boolean m_keepMusicWhenStoppingActivity;
    private CApplicationController m_applicationController;
    private LanguageService m_languageService;
    private DisplayService m_displayService;
    private AppAdsProvider m_appAdsProvider;
    private HorizontalPageScrollView m_scrollView;
    private int m_sectionsNumber;
    /**
     * The order sets the grid layout through index line*3+column: ANIMALS, CARS and TOOLS fill the
     * top row and TOYS, MUSIC and FRUITS the bottom row. The six entries match the 2 by 3 loop in
     * loadSectionsPage.
     */
    private ILesson.TSectionType[] m_sections = new ILesson.TSectionType[]{	ILesson.TSectionType.ANIMALS,
    		ILesson.TSectionType.CARS,
    		ILesson.TSectionType.TOOLS,
    		ILesson.TSectionType.TOYS,
    		ILesson.TSectionType.MUSIC,
    		ILesson.TSectionType.FRUITS};

	//=======================================================================//
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature to be called before setContentView, so the window
		// setup comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.main_menu);

		m_displayService = new DisplayService(this);
		m_applicationController = CApplicationController.instance(this);
		// The audio player and language service come from the controller instance rather than
		// being created for this activity.
		m_examAudioPlayer = m_applicationController.m_examAudioPlayer;
		m_languageService = m_applicationController.m_languageService;
		m_displayWidth = m_displayService.getWidth();
		m_displayHeight = m_displayService.getHeight();
		// The ad provider and the section layout both start as null, so updateAdIconSection does
		// nothing until both are set.
		m_appAdsProvider = null;

		m_obdavikAdsPage = new ObdavikAppAddsPage(this, false);
		m_sectionIconsLayout = null;
		m_sectionsNumber = m_sections.length;
	    m_flurryLogger = new AnalyticsLogger(this);
		m_generalServices = new GeneralServices(this);
		m_applicationController.onAppStart();
		loadMainMenu();
	}

	//=======================================================================//
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.i("", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
	}

	//=======================================================================//
	private void loadMainMenu()
	{
		RelativeLayout main_layout = (RelativeLayout)findViewById(R.id.main_layout);
		MemoryManagement.unbindDrawables(main_layout, true);
		main_layout.setBackgroundResource(R.drawable.first_bg);

        // Play is added first so that addPlayAnimation has m_playImage to act on; each top-row
        // button computes its own x position and does not depend on the order in which buttons are
        // added.
        addPlayButton(main_layout);
        addMoreAppsButton(main_layout);
        addRateUsButton(main_layout);
        addMusicButton(main_layout);
        addSoundButton(main_layout);
        addPurchaseButton(main_layout);
	}

	//=======================================================================//
	private int getMenuTopMargin()
	{
		// All sizes scale from a 1280-pixel-wide reference. At 1280 wide, margins are 15 and
		// buttons 100 pixels; at 1920 wide, they are 22 and 150.
		return	m_displayWidth * 15 / 1280;
	}

	//=======================================================================//
	private int getMenuSideMargin()
	{
		return	m_displayWidth * 15 / 1280;
	}

	//=======================================================================//
	private int getMenuButtonWidth()
	{
		return m_displayWidth * 100 / 1280;
	}

	//=======================================================================//
	private int getIntbetweenMenuButtonsMargin()
	{
		int numberOfButtons = 4; // rate us, music, sound and purchase buttons
		if (m_generalServices.shallShowMoreAppsButton() == true)
		{
			numberOfButtons++;
		}
		// Splits the width left after the buttons and both side margins into the gaps between
		// buttons. At 1280 wide with five buttons the gap is (1280 - 500 - 30) / 4 = 187; with
		// four it is (1280 - 400 - 30) / 3 = 283. The divisor is at least 3, so it is never zero.
		return (m_displayWidth - getMenuButtonWidth() * numberOfButtons - getMenuSideMargin() * 2) / (numberOfButtons - 1);
	}

	//=======================================================================//
	private void addMoreAppsButton(RelativeLayout mainLayout)
	{
		int width = getMenuButtonWidth();
		int left = getMenuSideMargin();
		int top = getMenuTopMargin();
		m_moreApps = m_generalServices.AddMoreAppsButton(mainLayout, R.layout.main_menu, width, left, top);
	}

	//=======================================================================//
	private void addSoundButton(RelativeLayout mainLayout)
	{
		int width = getMenuButtonWidth();
		int numberOfButnAfter = m_generalServices.shallShowMoreAppsButton() == true ? 2 : 1;
		// The left edge is the side margin plus one button-plus-gap step for each slot to the
		// left; from left to right the row is more apps, rate us, sound, music, purchase. With
		// five buttons at 1280 wide each step is 287, which puts sound at 15 + 2 * 287 = 589.
		int left = getMenuSideMargin() + numberOfButnAfter * (getIntbetweenMenuButtonsMargin() + getMenuButtonWidth());
		int top = getMenuTopMargin();
		m_generalServices.AddSoundButton(mainLayout, R.drawable.sound_on, R.drawable.sound_off, width, left, top);
	}

	//=======================================================================//
	private void addMusicButton(RelativeLayout mainLayout)
	{
		int width = getMenuButtonWidth();
		int numberOfButnAfter = m_generalServices.shallShowMoreAppsButton() == true ? 3 : 2;
		int left = getMenuSideMargin() + numberOfButnAfter * (getIntbetweenMenuButtonsMargin() + getMenuButtonWidth());
		int top = getMenuTopMargin();
		m_generalServices.AddMusicButton(mainLayout, R.drawable.music_on, R.drawable.music_off, width, left, top);
	}

	//=======================================================================//
	private void addRateUsButton(RelativeLayout mainLayout)
	{
		int width = getMenuButtonWidth();
		int numberOfButnAfter = m_generalServices.shallShowMoreAppsButton() == true ? 1 : 0;
		// Rate us takes slot 0 when the more-apps button is hidden and slot 1 otherwise, for
		// example left 302 at 1280 wide with five buttons.
		int left = getMenuSideMargin() + numberOfButnAfter * (getIntbetweenMenuButtonsMargin() + getMenuButtonWidth());
		int top = getMenuTopMargin();
		m_generalServices.AddRateUsButton(mainLayout, R.drawable.rate_us, width, left, top);
	}

	//=======================================================================//
	private void addPurchaseButton(RelativeLayout mainLayout)
	{
		int width = getMenuButtonWidth();
		int numberOfButnAfter = m_generalServices.shallShowMoreAppsButton() == true ? 4 : 3;
		// Last slot: 15 + 4 * 287 = 1163 at 1280 wide with five buttons. The button ends at 1263
		// because the gap is rounded down by integer division.
		int left = getMenuSideMargin() + numberOfButnAfter * (getIntbetweenMenuButtonsMargin() + getMenuButtonWidth());
		int top = getMenuTopMargin();
		m_generalServices.AddRemoveAdsButton(mainLayout, R.drawable.purchased, width, left, top, 0, 0, -1, null);
	}
	
	//=======================================================================//
    private void addPlayButton(RelativeLayout mainLayout)
    {
	    int playWidth = getPlayWidth();

		m_playImage = new ImageView(this);
		m_playImage.setId(11);
		m_playImage.setBackgroundResource(R.drawable.play);
		RelativeLayout.LayoutParams rulls = new RelativeLayout.LayoutParams(playWidth, playWidth);
		// Centered in the parent, with both width and height equal to getPlayWidth, which is 120
		// at 1280 wide.
		rulls.addRule(RelativeLayout.CENTER_IN_PARENT);
		mainLayout.addView(m_playImage, rulls);
		addPlayAnimation();
		
		m_playImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				m_examAudioPlayer.playSimpleClickSound();
				m_playImage.clearAnimation();
				m_flurryLogger.logEvent("buttons", "play", "");
				m_moreApps.clearAnimation();
				// Play always starts the animals section; the static field is set before the
				// lesson activity is started.
				BabyPuzzlesLesson.s_sectionType = ILesson.TSectionType.ANIMALS;
				// Keeps the music running through this activity's pause and stop while the lesson
				// takes over.
				m_keepMusicWhenStoppingActivity = true;
				Intent intent = new Intent(BabyPuzzles.this, BabyPuzzlesLesson.class);
				startActivity(intent);
			}
		});
    }

	//=======================================================================//
    private int getPlayWidth()
    {
	    return m_displayWidth * 120 / 1280;
    }

	//=======================================================================//
	private void addPlayAnimation()
	{
		final int playWidth = getPlayWidth();
		Interpolator interpolator = new Interpolator()
        {
			
			@Override
			public float getInterpolation(float input)
			{
				// Maps t in [0,1) to x: the first third runs x from 0 to 2/3 and the rest from 2/3
				// to 1, and both branches meet at t = 1/3. As a result sin(pi*x) peaks at t = 0.25
				// and eases back to 0 over the remaining three quarters.
				if (input < 1f /3f)
				{
					input *= 2f;
				}
				else
				{
					input = (1 + input) / 2;
				}
				return (float) Math.sin(Math.PI * input);
			}
        };
        
		// Scale is 1 + 0.13 times the interpolated value, so the button swells 13% a quarter of
		// the way into each 1000 ms cycle. The pivot is the button center in pixels, for example
		// 60 for a 120-pixel button.
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f,
				1.13f, 1.0f, 1.13f, playWidth / 2, playWidth / 2);
		scaleAnimation.setRepeatCount(Animation.INFINITE);
		scaleAnimation.setDuration(1000);
		scaleAnimation.setInterpolator(interpolator);
		// Clearing first restarts the pulse from the beginning when this is called again from
		// onResume.
		m_playImage.clearAnimation();
		m_playImage.startAnimation(scaleAnimation);	
	}

	//=======================================================================//
	@Override
	protected void onStart()
	{
		super.onStart();
		if (m_applicationController.isMusicEnabled())
		{
			m_applicationController.turnMusicOn(false);
		}
		else
		{
			m_applicationController.turnMusicOff();
		}
		// Cleared on return, so that a later pause or stop of this menu does pause or stop the
		// music.
		m_keepMusicWhenStoppingActivity = false;
	}

	//=======================================================================//
	@Override
	protected void onStop()
	{
		super.onStop();
		// Music is stopped only when the menu itself is finishing, not when it is handing off to a
		// lesson.
		if (m_keepMusicWhenStoppingActivity == false && isFinishing() == true)
		{
			m_applicationController.stopMusic();
		}
	}

	//=======================================================================//
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (m_keepMusicWhenStoppingActivity == false && isFinishing() == true)
		{
			m_applicationController.stopMusic();
		}
	}

	//=======================================================================//
	@Override
	public void onResume()
	{
		super.onResume();
		ViewService.hideSystemUI(this);
		if (m_applicationController.isMusicEnabled())
		{
			m_applicationController.turnMusicOn(true);
		}
		// The animation restarts on each resume, and the ad icon section is rebuilt so that a new
		// ad is drawn.
		addPlayAnimation();
		updateAdIconSection();
	}

	//=======================================================================//
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus)
		{
			ViewService.hideSystemUI(this);
		}
	}
	
	//=======================================================================//
	private void updateAdIconSection()
    {
	    if (m_sectionIconsLayout == null || m_appAdsProvider == null)
	    {
	    	return;
	    }

	    // The ad occupies the last section cell, the child at index m_sectionsNumber - 1; if that
	    // child is absent the method returns without change.
	    RelativeLayout sectionParent = (RelativeLayout)m_sectionIconsLayout.getChildAt(m_sectionsNumber - 1);
	    if (sectionParent == null)
	    {
	    	return;
	    }
	    // The old contents are removed first, so each resume leaves exactly one ad view in the
	    // cell.
	    sectionParent.removeAllViews();
		sectionParent.addView(m_appAdsProvider.getAppAd());
    }

	//=======================================================================//
	@Override
	public void onPause()
	{
		super.onPause();
		
		if (m_keepMusicWhenStoppingActivity == false)
		{
			m_applicationController.pauseMusic();
		}
		
	}

	//=======================================================================//
	private CExamAudioPlayer m_examAudioPlayer;
	
	private ObdavikAppAddsPage m_obdavikAdsPage;

	//=======================================================================//
	@Override
	public void onBackPressed()
	{
		if (m_obdavikAdsPage == null || m_applicationController.isFullVersion())
		{
			super.onBackPressed();
			return;
		}
		// The controller decides whether the ad page appears. When it does, back does not leave
		// the menu, and the showing is recorded with obdavikAdWasShownOnBack.
		if (m_applicationController.shallShowObdavikAdOnBack())
		{
			m_flurryLogger.logEvent("on_back_more_apps");
			m_obdavikAdsPage.Load(R.layout.main_menu, this);
			m_applicationController.obdavikAdWasShownOnBack();
		}
		else
		{
			m_flurryLogger.logEvent("on_back_no_more_apps");
			super.onBackPressed();
		}
	}

	//=======================================================================//
	protected void originalOnBackPressed()
	{
		// Plain Activity back handling, bypassing the ad check in onBackPressed.
		super.onBackPressed();
	}

	//=======================================================================//
	private void loadSectionsPage()
	{
		RelativeLayout parentLayout = (RelativeLayout)findViewById(R.id.main_layout);
		MemoryManagement.unbindDrawables(parentLayout, true);
		parentLayout.setBackgroundResource(R.drawable.sections_bg);

		// Example at 1280 by 720: icon min(345, 288) = 288 and side margin (1280 - 864) / 6 = 69.
		// Each of the three cells then takes 288 + 2 * 69 = 426, so a row fills 1278 pixels.
		int sectionIconWidth = getSectionIconDimensions();
		int sideMargin = (m_displayWidth - 3 * sectionIconWidth) / 6;
		int shelfHeight = ImageService.getScalledHeight(this, R.drawable.shelf, sectionIconWidth);
		// A cell stacks the icon above a shelf image scaled to the icon width.
		int sectionCellHeight = sectionIconWidth + shelfHeight;
		// Centers the cell vertically within its half-screen row.
		int topMargin = (m_displayHeight / 2 - sectionCellHeight) / 2;

		LinearLayout prevLayout = null;
		for (int line = 0; line < 2; line++)
		{
			LinearLayout currLayout = new LinearLayout(this);
			currLayout.setId(10 + line);
			RelativeLayout.LayoutParams currLayoutParams = new RelativeLayout.LayoutParams(m_displayWidth, m_displayHeight / 2);
			// The second row is placed below the first by the first row's id; the first row sits
			// at the top.
			if (prevLayout != null)
			{
				currLayoutParams.addRule(RelativeLayout.BELOW, prevLayout.getId());
			}
			parentLayout.addView(currLayout, currLayoutParams);

			for (int column = 0; column < 3; column++)
			{
				final RelativeLayout sectionParent = new RelativeLayout(this);
				LinearLayout.LayoutParams sectionParentLayoutParams = new LinearLayout.LayoutParams(sectionIconWidth, sectionCellHeight);
				sectionParentLayoutParams.setMargins(sideMargin, topMargin, sideMargin, topMargin);
				currLayout.addView(sectionParent, sectionParentLayoutParams);
				// The shelf is pinned to the cell bottom and the section icon to the top, so the
				// icon rests on the shelf.
				ImageService.addImageWithWidthToLayout(R.drawable.shelf, sectionIconWidth, sectionParent, 0, 0, 0, 0, RelativeLayout.ALIGN_PARENT_BOTTOM, null);

				// The final copy lets each click listener open its own section.
				final ILesson.TSectionType sectionType = m_sections[line * 3 + column];
				ImageView sectionImage = ImageService.addImageWithWidthToLayout(getSectionIcon(sectionType), sectionIconWidth, sectionParent,
						0, 0, 0, 0, RelativeLayout.ALIGN_PARENT_TOP, null);
				sectionImage.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						m_flurryLogger.logEvent("section", "start", sectionType.name());
						BabyPuzzlesLesson.s_sectionType = sectionType;
						m_examAudioPlayer.playClickSectionIcon();
						m_keepMusicWhenStoppingActivity = true;
						Intent intent = new Intent(BabyPuzzles.this, BabyPuzzlesLesson.class);
						startActivity(intent);
					}
				});
			}
			prevLayout = currLayout;
		}
	}

	//=======================================================================//
	private Integer getSectionIcon(ILesson.TSectionType sectionType)
    {
	    // Stays 0 for a section type without a case; all six types in m_sections have one.
	    Integer sectionId = 0;
        switch (sectionType)
	    {
	    case ANIMALS :
	    	sectionId = R.drawable.sec_animals;
	    	break;
	    case CARS :
	    	sectionId = R.drawable.sec_cars;
	    	break;
	    case TOYS :
	    	sectionId = R.drawable.sec_toys;
	    	break;
	    case MUSIC :
	    	sectionId = R.drawable.sec_music;
	    	break;
	    case TOOLS :
	    	sectionId = R.drawable.sec_tools;
	    	break;
	    case FRUITS :
	    	sectionId = R.drawable.sec_fruits;
	    	break;
	    }
        return sectionId;
    }

	//=======================================================================//
	private int getSectionIconDimensions()
	{
		// The square icon side is the smaller of 27% of the width and 40% of the height, so two
		// rows of cells fit in landscape.
		return Math.min(m_displayWidth * 27 / 100, m_displayHeight * 40 / 100);
	}
}
