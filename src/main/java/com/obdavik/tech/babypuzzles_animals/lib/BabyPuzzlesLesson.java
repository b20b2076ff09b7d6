/*
 * Runs a landscape, full-screen picture-matching lesson as an Android activity, with the
 * per-question screen, ads, analytics and flags held in a QuestionPageData object that nearly
 * every method here delegates to. onCreate reads the display size, builds the image-to-sound
 * table, then calls loadQuestion, which lays out shadows and the first image and, after a delay,
 * adds the gifts, dressing and room icons only if the lesson is still active and on the same
 * question. Tapping the room or dressing icon goes through a full-page ad listener before a random
 * room arrangement or the dressing screen is shown. onPause and onResume toggle
 * m_data.m_lessonIsActive and the music, while the static s_sectionType picks the image count and
 * prefix per section.
 */
package com.obdavik.tech.babypuzzles_animals.lib;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdavik.tech.babybuzzlesanimal.lib.R;
import com.obdavik.tech.general.utils.CExamAudioPlayer;
import com.obdavik.tech.general.utils.DisplayService;
import com.obdavik.tech.general.utils.FullPageAdListener;
import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.general.utils.KidsFriendlyClickListener;
import com.obdavik.tech.general.utils.LanguageService;
import com.obdavik.tech.general.utils.MemoryManagement;
import com.obdavik.tech.general.utils.NumberService;
import com.obdavik.tech.general.utils.OnActivityFinishListener;
import com.obdavik.tech.general.utils.RandomService;
import com.obdavik.tech.general.utils.ViewService;
import com.obdavik.tech.gifts.SurprisePage;

import obdavik.smart.tech.baby.puzzles.services.CApplicationController;
import obdavik.smart.tech.baby.puzzles.services.CApplicationController.TDressPart;
import obdavik.smart.tech.baby.puzzles.services.ILesson;
import obdavik.smart.tech.baby.puzzles.services.QuestionPageData;
import obdavik.smart.tech.baby.puzzles.services.RoomArrangement;
import obdavik.smart.tech.baby.puzzles.services.RoomObjectsData;
import obdavik.smart.tech.baby.puzzles.services.RoomRibonData;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements OnActivityFinishListener through finishActivity and getActivityFinishListener, and
 * passes itself to the room and dressing screens it creates.
 */
public class BabyPuzzlesLesson extends Activity implements OnActivityFinishListener, ILesson {
	private CApplicationController m_applicationController;
	Question m_currentQuestion;
	/**
	 * Owns the per-question views, ad and analytics helpers and the m_lessonIsActive flag; it is
	 * built in onCreate before any other method touches it, so methods reached after onCreate can
	 * assume it is non-null.
	 */
	private QuestionPageData m_data;

	/**
	 * Screen size read once in onCreate from DisplayService; only showPandaGiftIfNeeded uses it,
	 * to size the gift from the height and centre it across the width.
	 */
	private int m_displayWidth;
	private int m_displayHeight;
	/**
	 * Null until addDressingIcon runs, either from the delayed callback in loadQuestion or from
	 * showPandaGiftIfNeeded, which needs it as the gift's flight target.
	 */
	private ImageView m_dressingIcon;
	private LanguageService m_languageService;
	private CExamAudioPlayer m_examAudioPlayer;
	/**
	 * Static, so one value is shared by every instance of this activity; it is also stored in the
	 * saved-state bundle under "sectionType" and drives the switches in
	 * getCurrentSectionImagesNumber and getCurrentSectionImagePrefix.
	 */
	public static TSectionType s_sectionType = TSectionType.ANIMALS;
	
	/** Called when the activity is first created. */	 
    @Override	
    public void onCreate(Bundle savedInstanceState) {    	
        // The title feature is requested before setContentView, as requestWindowFeature must be
        // called before any content is added.
        super.onCreate(savedInstanceState);        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, 
        		             LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);        
        setContentView(R.layout.question_page);
                               
        m_applicationController = CApplicationController.instance(this);        
        // A static on the controller, so this value applies to every reader of it in the process,
        // not only this activity.
        CApplicationController.s_questionsToLoadBeforeAd = 4;
        m_languageService = m_applicationController.m_languageService;
        m_examAudioPlayer = m_applicationController.m_examAudioPlayer;
        
        DisplayService displayService = new DisplayService(this);
        m_displayWidth = displayService.getWidth();
        m_displayHeight = displayService.getHeight();
        
        // m_data must exist before fillSounds and loadQuestion, which both write into it.
        m_data = new QuestionPageData(this);
        m_data.m_imageIsUp = true;
        // Starts true so the icons scheduled by the first loadQuestion below are not held back.
        m_data.m_lessonIsActive = true;        
        
        // Restored here, before loadQuestion, because onRestoreInstanceState is only called after
        // onStart, by which time the first question has already been built.
        if(savedInstanceState != null) {
        	s_sectionType = (TSectionType)savedInstanceState.getSerializable("sectionType");
        }
                
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.question_layout);
        layout.setBackgroundResource(R.drawable.background);
        MemoryManagement.unbindDrawables(layout, false);
                
        // fillSounds runs first so the image-to-sound table exists before the first question can
        // play a sound.
        fillSounds();
    	loadQuestion();
    }
	    
	/**
	 * Paired with the reads in onCreate and onRestoreInstanceState; all three use the same key.
	 */
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("sectionType", s_sectionType);
	}
		
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		s_sectionType = (TSectionType)savedInstanceState.getSerializable("sectionType");
	}
	    
    /**
     * A new map replaces any earlier table. It gets one entry per even ani_ drawable from ani_2 to
     * ani_160, which is 80 entries, the same count getCurrentSectionImagesNumber returns for
     * ANIMALS; each entry gives the drawable, a lesson-audio name and a raw sound id, and several
     * animals reuse another animal's sound id.
     */
    private void fillSounds() {
    	m_data.m_questionSounds = new HashMap<Integer, Integer[]>();
    	
    	addSounds(R.drawable.ani_2, "elephant", R.raw.elephant_sound);
    	addSounds(R.drawable.ani_4, "bat", 0);
    	addSounds(R.drawable.ani_6, "cow", R.raw.cow_sound);
    	addSounds(R.drawable.ani_8, "lion", R.raw.lion_sound);
    	addSounds(R.drawable.ani_10, "rhinoceros", R.raw.rhinoceros_sound);
    	addSounds(R.drawable.ani_12, "zebra", R.raw.zebra_sound);
    	addSounds(R.drawable.ani_14, "fox", R.raw.fox_sound);
    	addSounds(R.drawable.ani_16, "gorilla", R.raw.monkey_sound);
    	addSounds(R.drawable.ani_18, "leopard", R.raw.leopard_sound);
    	addSounds(R.drawable.ani_20, "tiger", R.raw.tiger_sound);
    	addSounds(R.drawable.ani_22, "cow", R.raw.cow_sound);
    	addSounds(R.drawable.ani_24, "beaver", 0);
    	addSounds(R.drawable.ani_26, "goat", R.raw.goat_sound);
    	addSounds(R.drawable.ani_28, "pig", R.raw.pig_sound);
    	addSounds(R.drawable.ani_30, "hippopotamus", R.raw.hippopotamus_sound);
    	addSounds(R.drawable.ani_32, "giraffe", R.raw.girrafe_sound);
    	addSounds(R.drawable.ani_34, "horse", R.raw.horse_sound);
    	addSounds(R.drawable.ani_36, "bear", R.raw.bear_sound);
    	addSounds(R.drawable.ani_38, "cat", R.raw.cat_sound);
    	addSounds(R.drawable.ani_40, "rooster", R.raw.rooster_sound);
    	addSounds(R.drawable.ani_42, "alligator", R.raw.alligator_sound);
    	addSounds(R.drawable.ani_44, "dog", R.raw.dog_sound);
    	addSounds(R.drawable.ani_46, "duck", R.raw.duck_sound);
    	addSounds(R.drawable.ani_48, "frog", R.raw.frog_sound);
    	addSounds(R.drawable.ani_50, "monkey", R.raw.monkey_sound);
    	addSounds(R.drawable.ani_52, "pig",  R.raw.pig_sound);
    	addSounds(R.drawable.ani_54, "",  0);
    	addSounds(R.drawable.ani_56, "rabbit",  R.raw.rabbit_sound);
    	addSounds(R.drawable.ani_58, "mouse",  R.raw.mouse_sound);
    	addSounds(R.drawable.ani_60, "snake",  R.raw.snake_sound);
    	addSounds(R.drawable.ani_62, "mouse",  R.raw.mouse_sound);
    	addSounds(R.drawable.ani_64, "sheep",  R.raw.goat_sound);
    	addSounds(R.drawable.ani_66, "turtle",  0);
    	addSounds(R.drawable.ani_68, "bird",  R.raw.bird_sound);
    	addSounds(R.drawable.ani_70, "shark",  0);
    	addSounds(R.drawable.ani_72, "wolf",  0);
    	addSounds(R.drawable.ani_74, "snail",  0);
    	addSounds(R.drawable.ani_76, "bee",  R.raw.bee_sound);
    	addSounds(R.drawable.ani_78, "deer",  R.raw.deer_sound);
    	addSounds(R.drawable.ani_80, "seal",  R.raw.walrus_sound);
    	addSounds(R.drawable.ani_82, "octopus",  0);
    	addSounds(R.drawable.ani_84, "owl",  R.raw.owl_sound);
    	addSounds(R.drawable.ani_86, "penguin",  R.raw.penguin_sound);
    	addSounds(R.drawable.ani_88, "tyrannosaurus_rex",  R.raw.brontosaur_whirr);
    	addSounds(R.drawable.ani_90, "koala",  0);
    	addSounds(R.drawable.ani_92, "fish",  0);
    	addSounds(R.drawable.ani_94, "",  0);
    	addSounds(R.drawable.ani_96, "ant",  0);
    	addSounds(R.drawable.ani_98, "kangaroo",  0);
    	addSounds(R.drawable.ani_100, "whale",  0);
    	addSounds(R.drawable.ani_102, "worm",  0);
    	addSounds(R.drawable.ani_104, "fish",  0);
    	addSounds(R.drawable.ani_106, "raccoon",  0);
    	addSounds(R.drawable.ani_108, "crab",  0); 
    	addSounds(R.drawable.ani_110, "camel",  R.raw.camel_sound);
    	addSounds(R.drawable.ani_112, "",  0);
    	addSounds(R.drawable.ani_114, "",  0);
    	addSounds(R.drawable.ani_116, "ladybug",  0);
    	addSounds(R.drawable.ani_118, "",  0);
    	addSounds(R.drawable.ani_120, "",  R.raw.brontosaur_whirr);
    	addSounds(R.drawable.ani_122, "chick",  R.raw.chick_sound);
    	addSounds(R.drawable.ani_124, "hedgehog",  0);
    	addSounds(R.drawable.ani_126, "bear",  R.raw.bear_sound);
    	addSounds(R.drawable.ani_128, "panda",  R.raw.bear_sound);
    	addSounds(R.drawable.ani_130, "sea_horse",  0);
    	addSounds(R.drawable.ani_132, "",  R.raw.brontosaur_whirr);
    	addSounds(R.drawable.ani_134, "grasshopper",  0);
    	addSounds(R.drawable.ani_136, "octopus",  0);
    	addSounds(R.drawable.ani_138, "flamingo",  R.raw.flamingo_sound);
    	addSounds(R.drawable.ani_140, "ox",  R.raw.cow_sound);
    	addSounds(R.drawable.ani_142, "",  R.raw.brontosaur_whirr);
    	addSounds(R.drawable.ani_144, "",  R.raw.brontosaur_whirr);
    	addSounds(R.drawable.ani_146, "",  0);
    	addSounds(R.drawable.ani_148, "",  0);
    	addSounds(R.drawable.ani_150, "beaver",  0);
    	addSounds(R.drawable.ani_152, "crab",  0);
    	addSounds(R.drawable.ani_154, "ostrich",  R.raw.ostrich_sound);
    	addSounds(R.drawable.ani_156, "sea_turtle",  0);
    	addSounds(R.drawable.ani_158, "butterfly",  0);
    	addSounds(R.drawable.ani_160, "deer",  R.raw.deer_sound);
    }
	    
    /**
     * Thin forwarder so the table above stays short; the arguments go unchanged to
     * QuestionPageData.addSounds.
     */
    private void addSounds(Integer imageIndex, String lessonAudio, Integer rawResourceIndex) {
    	m_data.addSounds(imageIndex, lessonAudio, rawResourceIndex);
    }
          
    /**
     * Releases the question layout's drawables when the activity goes away; the true flag here
     * differs from the false passed when a question is reloaded.
     */
    public void onDestroy() { 
        super.onDestroy();
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.question_layout);
		MemoryManagement.unbindDrawables(layout, true);
    }
    
    /**
     * Begins the analytics session; onStop ends it, so the two bracket the activity's visible
     * lifetime.
     */
    @Override
	protected void onStart() {
		super.onStart();   	
		m_data.startFlurrySession();
	}
	
    @Override
	protected void onStop() {		
		super.onStop();						
		m_data.endFlurrySession();
	}
    
    /**
     * System UI is hidden again and the data helper resumed before resumeLesson restarts the music
     * and sets m_lessonIsActive back to true.
     */
    @Override
    public void onResume() {
    	super.onResume();				 
    	ViewService.hideSystemUI(this);
    	m_data.resume();
    	resumeLesson();
    }
    
    /**
     * The system bars can come back while the window lacks focus, so they are hidden again each
     * time focus returns; losing focus changes nothing.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus == true) {
        	ViewService.hideSystemUI(this);
        }
    }
    
    /**
     * The data helper is paused first, then pauseLesson stops the music.
     */
    @Override    
    public void onPause() {
    	super.onPause();    	    	
    	m_data.pause();
    	// Clearing m_lessonIsActive holds back pending delayed icon additions in loadQuestion
    	// until resume.
    	pauseLesson();    	
    }
    
    /**
     * Builds one question screen from scratch: requests the next full-page ad, clears the old
     * drawables, adds the back button, a new question, its shadows and the first image, then
     * schedules the remaining icons; the banner is added at the end but before those delayed icons
     * exist.
     */
    @Override
    public void loadQuestion() {
    	m_data.m_admobServices.requestNewFullPageAd(false);
    	m_data.setStarAnimation();
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.question_layout);
    	MemoryManagement.unbindDrawables(layout, false);
    	
    	m_data.addBackButton(R.drawable.play_game_back);
		m_data.m_currentQuestion = m_data.new Question();
		
		m_data.addShadows();
		// addFirstImage returns a delay in milliseconds; the icons wait that long plus 250 ms, so
		// a return of 1000 schedules them 1250 ms after this call.
		long startTime = m_data.addFirstImage();
		final int actualCurrentQuestionNumber = m_data.getCurrentQuestionNumber();
		new Handler().postDelayed(new Runnable()
		{ 
			public void run() 
			{
				// The number is captured when the runnable is posted. A newer question loaded
				// during the delay makes this stale callback add nothing; a pause holds it back
				// until resume.
				if(m_data.m_lessonIsActive && actualCurrentQuestionNumber == m_data.getCurrentQuestionNumber()) {
					// don't add any question element in lesson that is inactive (i.e. stopped) or if it is not the same question.
					m_data.addGiftsButton(R.drawable.stk_btn);
					addDressingIcon();
					addRoomIcon();
				}
				else if(actualCurrentQuestionNumber == m_data.getCurrentQuestionNumber()) {
					// this is the Runnable itself, not the activity, so the same callback with its
					// captured question number is what gets queued.
					m_data.m_skippedWhilePaused.add(this);
				}
			} 
		}, 250 +  startTime);					
		
		m_data.m_admobServices.createBanner(layout, true);
    }
    
	/**
	 * The room is launched from the listener's onOpen, whereas the dressing screen below waits for
	 * onClose.
	 */
	private void addRoomIcon() {
		ImageView roomIcon = m_data.addRoomIcon(R.drawable.room_puzzles);
		roomIcon.setOnClickListener(new KidsFriendlyClickListener(new Callable<Void>() {
			public Void call() {
				RoomStartAdListener roomStartAdListener = new RoomStartAdListener(); 
                m_data.m_admobServices.randomlyLoadFullPageAd(roomStartAdListener, 50);
				
				return null;
			}
			
			class RoomStartAdListener implements FullPageAdListener {
				public RoomStartAdListener() {}

				@Override
	            public void onOpen() {
					// A new random room is built on every open, so consecutive visits may show
					// different rooms.
					RoomArrangement roomArrangement = GetRoomActivity();
					// Cleared before the room is shown; the dressing path clears the same flag
					// before its screen starts.
					m_data.m_loadQuestionAfterActivityFinish = false;                                        
                    m_data.m_admobServices.requestNewFullPageAd(false);
                    roomArrangement.Show();					
                }
                
                @Override
	            public void onClose() {
	                // nothing
                }
			}
		}));
	}
	
	/**
	 * Maps a random value to one of four rooms; any value other than 1, 2 or 3 falls to the last
	 * branch, so room 4 also catches out-of-range results.
	 */
	private RoomArrangement GetRoomActivity() {
		int roomIndex = RandomService.rand(1, 4);
		
		if(roomIndex == 1) {
			return GetRoom1();
		}
		else if(roomIndex == 2) {
			return GetRoom2();
		}
		else if(roomIndex == 3) {
			return GetRoom3();
		}
		else 
		{
			return GetRoom4();
		}
	}
	
	/**
	 * Seven position pairs for the anm1_ set over the animals1_bg background; room 2 has nine,
	 * room 3 ten and room 4 eleven, and the four builders differ only in these lists, the
	 * background and the prefix.
	 */
	private RoomArrangement GetRoom1() {
		List<Pair<Integer, Integer>> positions = new ArrayList<Pair<Integer,Integer>>();
		positions.add(new Pair<Integer, Integer>(1010, 450));
		positions.add(new Pair<Integer, Integer>(460, 425));
		positions.add(new Pair<Integer, Integer>(94, 440));
		positions.add(new Pair<Integer, Integer>(57, 250));
		positions.add(new Pair<Integer, Integer>(592, 218));
		positions.add(new Pair<Integer, Integer>(752, 530));
		positions.add(new Pair<Integer, Integer>(136, 6));
				
		RoomObjectsData roomObjectsData = new RoomObjectsData(R.drawable.animals1_bg, "anm1_", positions, new Integer[] {}, m_applicationController.m_languageService);
		RoomRibonData roomRibonData = new RoomRibonData(R.drawable.ribbon, R.drawable.ribbon_up, R.drawable.ribbon_down);		
		return new RoomArrangement(R.drawable.rooms_bg, R.drawable.home, roomObjectsData, roomRibonData, this, m_applicationController.m_languageService, this);
	}
	
	private RoomArrangement GetRoom2() {
		List<Pair<Integer, Integer>> positions = new ArrayList<Pair<Integer,Integer>>();
		positions.add(new Pair<Integer, Integer>(5, 430));
		positions.add(new Pair<Integer, Integer>(480, 550));
		positions.add(new Pair<Integer, Integer>(63, 236));
		positions.add(new Pair<Integer, Integer>(115, 38));
		positions.add(new Pair<Integer, Integer>(907, 254));
		positions.add(new Pair<Integer, Integer>(518, 323));
		positions.add(new Pair<Integer, Integer>(495, 36));
		positions.add(new Pair<Integer, Integer>(820, 410));
		positions.add(new Pair<Integer, Integer>(888, 20));
		
		RoomObjectsData roomObjectsData = new RoomObjectsData(R.drawable.animals2_bg, "anm2_", positions, new Integer[] {}, m_applicationController.m_languageService);
		RoomRibonData roomRibonData = new RoomRibonData(R.drawable.ribbon, R.drawable.ribbon_up, R.drawable.ribbon_down);		
		return new RoomArrangement(R.drawable.rooms_bg, R.drawable.home, roomObjectsData, roomRibonData, this, m_applicationController.m_languageService, this);
	}
	
	private RoomArrangement GetRoom3() {
		List<Pair<Integer, Integer>> positions = new ArrayList<Pair<Integer,Integer>>();
		positions.add(new Pair<Integer, Integer>(970, 565));
		positions.add(new Pair<Integer, Integer>(813, 303));
		positions.add(new Pair<Integer, Integer>(1025, 319));
		positions.add(new Pair<Integer, Integer>(640, 106));
		positions.add(new Pair<Integer, Integer>(575, 524));
		positions.add(new Pair<Integer, Integer>(161, 514));
		positions.add(new Pair<Integer, Integer>(99, 273));
		positions.add(new Pair<Integer, Integer>(358, 319));
		positions.add(new Pair<Integer, Integer>(17, 78));
		positions.add(new Pair<Integer, Integer>(1050, 9));
		
		RoomObjectsData roomObjectsData = new RoomObjectsData(R.drawable.animals3_bg, "anm3_", positions, new Integer[] {}, m_applicationController.m_languageService);
		RoomRibonData roomRibonData = new RoomRibonData(R.drawable.ribbon, R.drawable.ribbon_up, R.drawable.ribbon_down);		
		return new RoomArrangement(R.drawable.rooms_bg, R.drawable.home, roomObjectsData, roomRibonData, this, m_applicationController.m_languageService, this);
	}
	
	private RoomArrangement GetRoom4() {
		List<Pair<Integer, Integer>> positions = new ArrayList<Pair<Integer,Integer>>();
		positions.add(new Pair<Integer, Integer>(810, 490));
		positions.add(new Pair<Integer, Integer>(320, 230));
		positions.add(new Pair<Integer, Integer>(109, 150));
		positions.add(new Pair<Integer, Integer>(135, 474));
		positions.add(new Pair<Integer, Integer>(932, 603));
		positions.add(new Pair<Integer, Integer>(500, 523));
		positions.add(new Pair<Integer, Integer>(1042, 491));
		positions.add(new Pair<Integer, Integer>(671, 268));
		positions.add(new Pair<Integer, Integer>(970, 250));
		positions.add(new Pair<Integer, Integer>(321, 551));
		positions.add(new Pair<Integer, Integer>(13, 585));
		
		RoomObjectsData roomObjectsData = new RoomObjectsData(R.drawable.animals4_bg, "anm4_", positions, new Integer[] {}, m_applicationController.m_languageService);
		RoomRibonData roomRibonData = new RoomRibonData(R.drawable.ribbon, R.drawable.ribbon_up, R.drawable.ribbon_down);		
		return new RoomArrangement(R.drawable.rooms_bg, R.drawable.home, roomObjectsData, roomRibonData, this, m_applicationController.m_languageService, this);
	}

	/**
	 * Stores the icon in m_dressingIcon before attaching the tap handler; it runs again for each
	 * question, replacing the reference with the new icon.
	 */
	private void addDressingIcon() {
		m_dressingIcon = m_data.addDressingIcon(R.drawable.dress_puzzles);

		m_dressingIcon.setOnClickListener(new KidsFriendlyClickListener(new Callable<Void>() {
			public Void call() {
				DressingStartAdListener dressingStartAdListener = new DressingStartAdListener(); 
                // The dressing screen starts from DressingStartAdListener.onClose, after the ad is
                // dismissed.
                m_data.m_admobServices.randomlyLoadFullPageAd(dressingStartAdListener, 20);
				
				return null;
			}
		}));
	}
	
	/**
	 * Starts the dressing screen when the ad closes; onOpen does nothing. Like the room path it
	 * clears m_loadQuestionAfterActivityFinish and requests the next ad before handing over.
	 */
	private class DressingStartAdListener implements FullPageAdListener {    		
		public DressingStartAdListener() {}

		@Override
        public void onOpen() {
            // nothing to do
        }

        @Override
        public void onClose() {
        	MonkeyDressActivity monkeyDressActivity = new MonkeyDressActivity(BabyPuzzlesLesson.this, BabyPuzzlesLesson.this);
        	m_data.m_loadQuestionAfterActivityFinish = false;        	
            m_data.m_admobServices.requestNewFullPageAd(false);            
            monkeyDressActivity.StartActivity();
        }
	}
	
	/**
	 * Gives a gift only when the correct-match count is a multiple of 14: 14 or 28 pass, 15
	 * returns 0 at once, and a count of 0 also passes since 0 % 14 is 0. Otherwise it returns how
	 * many milliseconds the gift sequence lasts.
	 */
	protected long showPandaGiftIfNeeded() { // in ms
		int imagesMatchNum = m_applicationController.getCorrectImageMatches();
		if(imagesMatchNum % 14 != 0) {
			return 0; // didn't get gift yet
		}
		
		// The icons from loadQuestion may not have been added yet, and the flight below needs a
		// target, so the icon is created here if missing.
		if(m_dressingIcon == null) {
			addDressingIcon();
		}
		
		// The gift sound starts 300 ms after the call, while the gift is growing.
		new Handler().postDelayed(new Runnable()
		{ 
			public void run() 
			{
				m_examAudioPlayer.playRawAudioFile(R.raw.get_gift_1);
			} 
		}, 300);
		
		// One of six dress parts is chosen at random; rand(1, length) minus 1 is used as the array
		// index, so rand's result must stay within 1..6 for the lookup to succeed.
		TDressPart[] items = new TDressPart[] {TDressPart.HAT, TDressPart.GLASSES, TDressPart.MUS, TDressPart.TIE, TDressPart.SHIRT, TDressPart.SOCKS};
		int itemIndex = RandomService.rand(1, items.length) - 1;
		TDressPart dressPart = items[itemIndex];
		// The part's index is raised first, so the logged name and the image below both use the
		// new latest index.
		m_applicationController.increaseDressPartIndex(dressPart);			
		
		m_data.m_analyticsLogger.logEvent("gift", "got", dressPart.name() + Integer.toString(m_applicationController.getDressPartLatestIndex(dressPart)));
		Integer dressPartImage = MonkeyDressActivity.getPartImage(dressPart, m_applicationController.getDressPartLatestIndex(dressPart), this);
		
		int relationWithScreen = 3; // a third of the height (keep original image dimensions ratio)
		// With a display height of 720 the gift is 240 wide, and getScalledHeight picks the height
		// that keeps the image's aspect.
		int width = m_displayHeight / relationWithScreen;		
		int height = ImageService.getScalledHeight(this, dressPartImage, width);
		
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.question_layout);

		int dressingGiftTopMargin = m_data.getDressingGiftTopMargin(height);
		// Centred horizontally: on a 1280-wide display a 240-wide gift gets a left margin of (1280
		// - 240) / 2 = 520; the top margin comes from m_data.
		final ImageView gift = ImageService.addImageWithWidthToLayout(dressPartImage, width, layout, (m_displayWidth - width) / 2, dressingGiftTopMargin, 0, 0, -1, null);
		
		// Keeps the icon drawn above the gift, which was just added to the same layout.
		m_dressingIcon.bringToFront();
		Animation growAnimation = AnimationUtils.loadAnimation(this, R.anim.grow_from_center);		
		gift.startAnimation(growAnimation);
		
		long giftFlightStartDelay = 1500; // in ms        
        // The flight starts after a 1500 ms pause, and both screen positions are read only then,
        // once layout has placed the gift.
        new Handler().postDelayed(new Runnable()
        {
                public void run()
                {
                	// fly the gift towards the dressing icon while shrinking and fading it
                	int iconPositions[] = new int[2];
                	int giftPositions[] = new int[2];
                	m_dressingIcon.getLocationOnScreen(iconPositions);
                	gift.getLocationOnScreen(giftPositions);
                	
                	int iconWidth = m_dressingIcon.getLayoutParams().width;
        			int iconHeight = m_dressingIcon.getLayoutParams().height;
        			// With a 120-wide icon and a 240-wide gift the ratio is 60 / 240 = 0.25,
        			// shrinking the gift to half the icon's width.
        			float widthRatio = ((float)(iconWidth / 2)) / width;
        			
        			// Scaling pivots on the view's centre, so a shrunk gift's top moves down by
        			// height * (1 - ratio) / 2; subtracting that puts the shrunk top a quarter of
        			// the icon's height below the icon's top. Example: icon top 40, icon height
        			// 120, gift top 200, gift height 180, ratio 0.25 gives 40 + 30 - 200 - 67 =
        			// -197.
        			int translationY = iconPositions[1] + iconHeight / 4 - giftPositions[1] - ((int)(height * (1 - widthRatio))) / 2;
    				// Same for x: with the icon at 1100, width 120, the gift at 520, width 240 and
    				// ratio 0.25 this is 1100 + 30 - 520 - 90 = 520, so the shrunk 60-wide gift
    				// spans 1130 to 1190 and is centred on the icon.
    				int translationX = iconPositions[0] + iconWidth / 4 - giftPositions[0] - ((int)(width * (1 - widthRatio))) / 2;        			
        			
                    Log.i("", "iconPositions = (" + iconPositions[0] + ", " + iconPositions[1] + "); giftPositions = (" + giftPositions[0] + ", " + giftPositions[1] + "); display = [" +
                    													m_displayWidth + ", " + m_displayHeight + "]; iconWidth = " + iconWidth + "; giftWidth = "
                    													+ width);
                    int flightTime = 1000; // in ms
                    
                    ObjectAnimator animatorTranslateY = ObjectAnimator.ofFloat(gift, "translationY", new float[] {0, translationY});
                    animatorTranslateY.setDuration(flightTime);
                    
                    ObjectAnimator animatorTranslateX = ObjectAnimator.ofFloat(gift, "translationX", new float[] {0, translationX});
                    animatorTranslateX.setDuration(flightTime);
                    // Given one value, the animator starts from the current scaleX property, which
                    // the earlier view Animation does not change, and ends at the ratio.
                    ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(gift, "scaleX", new float[] {widthRatio});
                    animatorScaleX.setDuration(flightTime);
                    ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(gift, "scaleY", new float[] {widthRatio});
                    animatorScaleY.setDuration(flightTime);
                    ObjectAnimator alpha = ObjectAnimator.ofFloat(gift, "alpha", new float[] { 1f, 0.3f });
                    alpha.setDuration(flightTime);
                    
                    AnimatorSet animatorSet = new AnimatorSet();

                    // All five animators run together over the same 1000 ms.
                    animatorSet.play(animatorTranslateX)
	                    .with(animatorTranslateY)
	                    .with(animatorScaleX)
	                    .with(animatorScaleY)
	                    .with(alpha);
                    animatorSet.start();
                }
        }, giftFlightStartDelay);
		
        // Removal comes 3200 ms after the call, 700 ms after the 1000 ms flight ends at 2500 ms.
        new Handler().postDelayed(new Runnable()
		{ 
			public void run() 
			{
				MemoryManagement.removeView(gift);
			} 
		}, giftFlightStartDelay + 1700);
		
		// Same 3200 ms as the removal, so the returned span covers the gift's whole time on
		// screen.
		return giftFlightStartDelay + 1700;
	}

	/**
	 * Image count per section; ANIMALS gives 80, matching the 80 entries in fillSounds, and a
	 * TSectionType constant that no case lists yields 1.
	 */
	@Override
    public int getCurrentSectionImagesNumber() {
		switch(s_sectionType) {
		case ANIMALS: return 80;
		case FRUITS: return 26;
		case TOYS: return 26;
		case CARS: return 25;
		case TOOLS: return 26;
		case MUSIC: return 25;
		}
		
		return 1;
    }

	/**
	 * Prefix per section, paired with the counts above; a constant with no case falls through to
	 * the return below.
	 */
	@Override
    public String getCurrentSectionImagePrefix() {
		switch(s_sectionType) {
		case ANIMALS: return "ani_";
		case FRUITS: return "frt_";
		case TOYS: return "toy_";
		case CARS: return "car_";
		case TOOLS: return "tool_";
		case MUSIC: return "musical_";
		}
		
		return "";
    }

	/**
	 * The score is not used; exiting a question finishes the whole activity.
	 */
	@Override
    public void handleExitQuestion(int score) {
		finish();
    }

	/**
	 * Forwards to showPandaGiftIfNeeded, so the caller receives 0 when no gift is due and 3200 ms
	 * otherwise.
	 */
	@Override
    public long showGiftIfNeeded() {
		return showPandaGiftIfNeeded();
    }

	public Date getLastQuestionStartTime() {return null;}
	public void handleTimeOut() {}
	public boolean isExiting() {return false;}
	public void finishQuestion() {}
	public void exit() {}
	public TSectionType getType() {return null;}

	/**
	 * Looks up the sounds stored through fillSounds for this image; an image without an entry
	 * plays nothing.
	 */
	@Override
    public void playImageSounds(Integer imageIndex) {
		Integer[] imageSounds = m_data.m_questionSounds.get(imageIndex);
		if(imageSounds != null) {
			m_examAudioPlayer.playRawAudioFiles(imageSounds, 300);
		}
    }
	
	private class Question {
		final public static int s_imagesNumber = 3;
		
	    Integer[] m_images;
	    Integer[] m_shuffledImages;
	    private Integer[] m_shadows;
	    int m_currentDragIndex = 0;
	    
	    @SuppressWarnings("boxing")
	    Question() {
	    	Integer[] possibleImageIndices = NumberService.range(1, getCurrentSectionImagesNumber());
	    	RandomService.shuffle(possibleImageIndices);
	    	
	    	m_images = new Integer[s_imagesNumber];
	    	m_shadows = new Integer[s_imagesNumber];
	    	m_shuffledImages = new Integer[s_imagesNumber];
	    	
	    	String prefix = getCurrentSectionImagePrefix();
	    	for (int i = 0; i < s_imagesNumber; i++) {
	    		m_shadows[i] = m_languageService.image(prefix + Integer.toString((possibleImageIndices[i] * 2) - 1));
	    		m_images[i] = m_languageService.image(prefix + Integer.toString(possibleImageIndices[i] * 2));
	    		m_shuffledImages[i] = m_images[i];
            }
	    	RandomService.shuffle(m_shuffledImages);
	    }
	}

	@Override
    public Activity getContext() {
	    return this;
    }

	@Override
    public SurprisePage GetSurprisePage() {
	    return null;
    }

	/**
	 * Lets m_data handle the return first, then places a fresh banner on the question layout.
	 */
	@Override
    public void finishActivity() { // for room        
		m_data.finishActivity();
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.question_layout);
		m_data.m_admobServices.createBanner(layout, true);		
    }
	
	/**
	 * The activity is its own finish listener, so finishActivity above is the handler returned.
	 */
	@Override
	public OnActivityFinishListener getActivityFinishListener() {
		return this;
	}
	
	/**
	 * Picks one of six reward sounds at random, using the same rand(1, length) minus 1 index as
	 * the dress-part choice.
	 */
	protected Integer getStarSound() {
		Integer[] sounds = new Integer[] {R.raw.cartoon_sounds_gliss_01, R.raw.cartoon_sounds_gliss_02, R.raw.right_answer_39653786,
										  R.raw.right_answer_39653787, R.raw.right_answer_39653788, R.raw.right_answer_39653789};
		return sounds[RandomService.rand(1, sounds.length) - 1];
	}
	
	/**
	 * Music starts only when the controller says it is enabled; otherwise this does nothing.
	 */
	public void turnOnLessonMusic() {
		if(m_applicationController.isMusicEnabled()) {
			m_applicationController.turnMusicOn(false);
		}
	}

	/**
	 * Called from onResume; setting the flag lets delayed icon callbacks from loadQuestion add
	 * their icons again.
	 */
	public void resumeLesson() {
		turnOnLessonMusic();
		m_data.m_lessonIsActive = true;
	}
	
	public void pauseLesson() {
		m_applicationController.pauseMusic(); // music is started for each lesson, so it should be paused inside a lesson
		m_data.m_lessonIsActive = false;
	}
}
