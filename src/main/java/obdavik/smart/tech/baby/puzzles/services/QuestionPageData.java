/*
 * Runs one image-to-shadow matching question. It builds a Question of three images drawn from a
 * section's numbered resources. It shows their shadows in a row and one draggable image, and
 * checks drops or taps on a shadow by comparing view tags. Every step is chained through
 * Handler.postDelayed: shadows pop in one by one, then the first image appears, and each correct
 * match plays a star animation before the next image or the end of the question. Callbacks share
 * m_currentQuestion, m_checkInProgress, m_dropCompleted and m_lessonIsActive. A finished question
 * leads to a gift page, a mini-activity or a smiley animation, and then the lesson's loadQuestion.
 * m_currentQuestion must be set before addShadows and addFirstImage, which read it.
 */
package obdavik.smart.tech.baby.puzzles.services;

import android.app.Activity;
import android.content.ClipData;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obdavik.tech.baby.buzzles.services.R;
import com.obdavik.tech.general.utils.AnalyticsLogger;
import com.obdavik.tech.general.utils.AnimationService;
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
import com.obdavik.tech.gifts.StickersPage;
import com.obdavik.tech.gifts.StickersPageData;
import com.obdavik.tech.gifts.SurprisePage;
import com.obdavik.tech.monetization.AdsMediator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Passed as this to the mini-activities started in startActivity; finishActivity reloads a
 * question only when m_loadQuestionAfterActivityFinish was set first.
 */
public class QuestionPageData implements OnActivityFinishListener
{
	/**
	 * Mini-activities picked at random by getActivityType after some finished questions.
	 */
	enum TActivity
	{
		BALLOONS, FACE_BALLOONS, ROCKETS
	}

	/**
	 * Static, so shared by every instance. It selects the analytics category, the gift prefix, and
	 * the fallback image count and prefix.
	 */
	public static ILesson.TSectionType s_sectionType = ILesson.TSectionType.ANIMALS;

	private static int s_minDelayBetweenIconClicks = 1000;

	/**
	 * Indexes removed from the candidate list in Question's constructor; empty after construction.
	 */
	public List<Integer>	m_excludeImageIndexes;
	public ImageView		m_currentQuestionImagePlaceHolder;
	/**
	 * Flips the layout. When false, the shadows sit in the upper half and the image and buttons
	 * sit at the bottom above the banner. When true, the shadows sit just above the banner and the
	 * image and buttons move up.
	 */
	public boolean			m_imageIsUp									= false;
	/**
	 * Maps an image resource id to one or two sound ids, filled by addSounds. It is not created
	 * here, so it must be assigned before addSounds runs.
	 */
	public HashMap<Integer, Integer[]>	m_questionSounds;
	public AdsMediator m_admobServices;

	private Activity				m_context;
	private ILesson					m_lesson;

	/**
	 * Set as a pair with the next field by setStarAnimation: the animation drawable and its
	 * first-frame image.
	 */
	private Integer					m_currentQuestionStarAnimation;
	private Integer					m_currentQuestionStarAnimationFrame;

	public Question				m_currentQuestion;
	public AnalyticsLogger			m_analyticsLogger;
	/**
	 * Reset by startDrag and set on a drop, so that the DRAG_ENDED events after a drop do not also
	 * play the wrong-answer sound.
	 */
	protected boolean					m_dropCompleted;
	/**
	 * Guards checkSelection against taps or drops that arrive while a correct match is still
	 * waiting for its delayed step.
	 */
	private boolean					m_checkInProgress;
	private int						m_displayWidth;
	private int						m_displayHeight;
	/**
	 * Incremented only on the smiley path; it is logged to analytics and feeds
	 * getCurrentQuestionNumber.
	 */
	private int						m_completedQuestions;
	/**
	 * Set when a gift page or mini-activity takes over the screen; finishActivity loads the next
	 * question only while it is set, then clears it.
	 */
	public boolean					m_loadQuestionAfterActivityFinish;
	private CApplicationController			m_applicationController;
	private CExamAudioPlayer			m_examAudioPlayer;
	/**
	 * Set when the back-button ad opens, so pause() leaves the music running.
	 */
	public boolean					m_keepMusicWhenStoppingActivity;
	public boolean m_adsEnabled = true;

	private long					m_lastClickTime= 0;
	private LanguageService			m_languageService;
	public boolean					m_lessonIsActive;
	/**
	 * Runnables that came due while paused; resume reposts them in order and empties the list.
	 */
	public List<Runnable>			m_skippedWhilePaused;

	/**
	 * Remembered by addBackButton and reused as the back image of sticker pages; null until
	 * addBackButton runs.
	 */
	private Integer					m_backThumbId;


	public QuestionPageData(ILesson lesson)
	{
		m_context = lesson.getContext();
		m_lesson = lesson;
		// Display size is read once here, and every layout method below works from these cached
		// values.
		DisplayService displayService = new DisplayService(m_context);
		m_displayWidth = displayService.getWidth();
		m_displayHeight = displayService.getHeight();
		m_applicationController = CApplicationController.instance(m_context);
		m_examAudioPlayer = m_applicationController.m_examAudioPlayer;
		m_keepMusicWhenStoppingActivity = false;
		m_admobServices = AdsMediator.getInstance(m_context);
		// A full version turns ads off. Otherwise a full-page ad is requested now so the back
		// button can show one.
		if(m_applicationController.isFullVersion())
		{
			m_admobServices.disableAds();
		}
		else
		{
			m_admobServices.requestNewFullPageAd(false);
		}
		m_languageService = m_applicationController.m_languageService;
		m_completedQuestions = 0;
		m_excludeImageIndexes = new ArrayList<Integer>();
		m_lessonIsActive = true;
		m_skippedWhilePaused = new ArrayList<Runnable>();
		m_analyticsLogger = new AnalyticsLogger(m_context);
	}

	public void disableAds()
	{
		m_admobServices.disableAds();
	}

	public void enableAds()
	{
		m_admobServices.enableAds();
	}

	private boolean isAdsVersion() {
		return true;
	}

	/**
	 * One-based: with no completed questions this returns 1.
	 */
	public int getCurrentQuestionNumber()
	{
		return m_completedQuestions + 1;
	}

	/**
	 * Waits until all three shadows have popped in. For example, a 300 ms click sound gives 200 +
	 * 3 × 450 = 1550 ms, after shadows at 200, 650 and 1100 ms.
	 */
	public long addFirstImage()
	{
		long delay = getImageShowDelay();
		final Question currentQuestion = m_currentQuestion;
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// Compared with the question captured at posting time, so a runnable left from an
				// earlier question does nothing. One firing while paused waits for resume.
				if (currentQuestion == m_currentQuestion && m_lessonIsActive)
				{
					// Index 0 of the shuffled order, while m_currentDragIndex is still 0.
					// showNextImage then continues through the same order.
					addImage(m_currentQuestion.m_shuffledImages[0]);
				}
				else if (currentQuestion == m_currentQuestion)
				{
					m_skippedWhilePaused.add(this);
				}
			}
		}, delay);
		return delay;
	}

	public void addImage(int animalId)
	{
		int width = getImageWidth();
		int topMargin = getImageTopMargin();
		// Centres the image horizontally. For example, a 1280-wide display and a 292 image give
		// (1280 - 292) / 2 = 494.
		int nLeftMargin = (m_displayWidth - width) / 2;
		int nRightMargin = 0;
		int nBottomMargin = 0;
		playImageSounds(animalId);
		RelativeLayout questionLayout = (RelativeLayout) m_context.findViewById(R.id.question_layout);
		m_currentQuestionImagePlaceHolder = ImageService.addImageWithWidthToLayout(animalId, width, questionLayout, nLeftMargin, topMargin, nRightMargin, nBottomMargin, -1, null);
		m_currentQuestionImagePlaceHolder.setTag(animalId);
		// Any touch event starts a drag while the image is visible. startDrag hides it, so the
		// rest of the same gesture returns false.
		m_currentQuestionImagePlaceHolder.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View view, MotionEvent motionEvent)
			{
				if (m_currentQuestionImagePlaceHolder.getVisibility() != View.VISIBLE)
				{
					return false;
				}
				startDrag(m_currentQuestionImagePlaceHolder);
				return true;
			}
		});
		AnimationService.pump(m_currentQuestionImagePlaceHolder, 1.2f, 300, 0, 0);
	}

	private int getImageTopMargin()
	{
		// Not raised: the image's bottom edge rests on the banner. For example, with 720 height, a
		// 100 banner and a 292 image, 720 - 100 - 292 = 328. Raised: (720 - 292 - 100 - 292) / 2 =
		// 18.
		int topMargin = m_displayHeight - getFooterHeight() - getImageWidth();
		if (m_imageIsUp)
		{
			topMargin = (m_displayHeight - getShadowsLayoutHeight() - getFooterHeight() - getImageWidth()) / 2;
		}
		return topMargin;
	}

	private LinearLayout addShadowsLayout()
	{
		int imageWidth = getImageWidth();
		int layoutHeight = getShadowsLayoutHeight();
		RelativeLayout questionLayout = (RelativeLayout) m_context.findViewById(R.id.question_layout);
		// The row is one image tall and full width. Not raised, it is centred in the upper half
		// band: (360 - 292) / 2 = 34. Raised, it sits on the banner at 720 - 100 - 292 = 328.
		int topMargin = (layoutHeight - imageWidth) / 2;
		if (m_imageIsUp)
		{
			topMargin = m_displayHeight - getFooterHeight() - layoutHeight;
		}
		LinearLayout shadowsLayout = new LinearLayout(m_context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(m_displayWidth, imageWidth);
		int leftMargin = 0;
		layoutParams.setMargins(leftMargin, topMargin, 0, 0);
		questionLayout.addView(shadowsLayout, layoutParams);
		return shadowsLayout;
	}

	private int getShadowsLayoutHeight()
	{
		// Height of the band the shadow row is centred in: half the display, or one image when
		// raised.
		int height;
		height = m_displayHeight / 2;
		if (m_imageIsUp)
		{
			height = getImageWidth();
		}
		return height;
	}

	public void addBackButton(Integer screenThumbId)
	{
		RelativeLayout questionLayout = (RelativeLayout) m_context.findViewById(R.id.question_layout);
		int rightMargin = 0;
		int width = getButtonDimensions();
		int topMargin = getBackTopMargin();
		int bottomMargin = 0;
		int nLeftMargin = getButtonSideMargin();

		// Placed bottom-left above the banner, or top-left when raised.
		ImageView backButton = ImageService.addImageWithWidthToLayout(screenThumbId, width, questionLayout, nLeftMargin, topMargin, rightMargin, bottomMargin, -1, null);
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				m_analyticsLogger.logEvent(QuestionPageData.s_sectionType.name(), "question_played_on_leave", Integer.toString(m_completedQuestions));
				m_examAudioPlayer.playClickExit();
				OnBackAdListener adListener = new OnBackAdListener();
				// Leaving happens in OnBackAdListener.onOpen, not here, so the exit waits on the
				// mediator's callback.
				m_admobServices.loadFullPageAd(adListener);
			}
		});
		m_backThumbId = screenThumbId;
	}

	/**
	 * Handles the back button's full-page ad; onClose does nothing.
	 */
	class OnBackAdListener implements FullPageAdListener
	{
		@Override
		public void onOpen()
		{
			// Set before handleExitQuestion so that a later pause() keeps the music playing.
			m_keepMusicWhenStoppingActivity = true;
			m_lesson.handleExitQuestion(0);
		}
		@Override
		public void onClose(){}
	}

	public ImageView addDressingIcon(Integer iconId)
	{
		RelativeLayout questionLayout = (RelativeLayout) m_context.findViewById(R.id.question_layout);
		int leftMargin = 0;
		int width = getButtonDimensions();
		int topMargin = getDressingIconTopMargin();
		int bottomMargin = 0;
		// Right-aligned to the parent, inset by half a side margin.
		int rightMargin = getButtonSideMargin() / 2;
		return ImageService.addImageWithWidthToLayout(iconId, width, questionLayout, leftMargin, topMargin, rightMargin, bottomMargin, RelativeLayout.ALIGN_PARENT_RIGHT, questionLayout);
	}

	private int getDressingIconTopMargin()
	{
		int sideMargin = getButtonSideMargin();
		int width = getButtonDimensions();
		// Example with 720 height and a 100 banner: the button is 93 and the side margin 31, so
		// 720 - 93 - 15 - 100 = 512, just above the banner. When raised it is 15, near the top.
		int topMargin = m_displayHeight - width - sideMargin / 2 - getFooterHeight();
		if (m_imageIsUp)
		{
			topMargin = sideMargin / 2;
		}
		return topMargin;
	}

	public ImageView addRoomIcon(Integer iconId)
	{
		RelativeLayout questionLayout = (RelativeLayout) m_context.findViewById(R.id.question_layout);
		int leftMargin = 0;
		int width = getButtonDimensions();
		int topMargin = getRoomsIconTopMargin();
		int bottomMargin = 0;
		int rightMargin = getButtonSideMargin() / 2;
		// Uses the same slot as addTreeIcon: one button height plus a side margin above the
		// dressing icon.
		return ImageService.addImageWithWidthToLayout(iconId, width, questionLayout, leftMargin, topMargin, rightMargin, bottomMargin, RelativeLayout.ALIGN_PARENT_RIGHT, questionLayout);
	}

	public ImageView addTreeIcon(Integer iconId)
	{
		RelativeLayout questionLayout = (RelativeLayout) m_context.findViewById(R.id.question_layout);
		int leftMargin = 0;
		int width = getButtonDimensions();
		int topMargin = getRoomsIconTopMargin();
		int bottomMargin = 0;
		int rightMargin = getButtonSideMargin() / 2;
		return ImageService.addImageWithWidthToLayout(iconId, width, questionLayout, leftMargin, topMargin, rightMargin, bottomMargin, RelativeLayout.ALIGN_PARENT_RIGHT, questionLayout);
	}

	private int getRoomsIconTopMargin()
	{
		int width = getButtonDimensions();
		int sideMargin = getButtonSideMargin();
		// With the same numbers: 720 - 186 - 31 - 100 = 403 (rows 403 to 496, then the dressing
		// icon at 512). When raised: 93 + 31 = 124, below the dressing icon at 15 to 108.
		int roomsTopMargin = m_displayHeight - 2 * width - sideMargin - getFooterHeight();
		if (m_imageIsUp)
		{
			roomsTopMargin = width + sideMargin;
		}
		return roomsTopMargin;
	}

	private int getRightButtonsLeftMargin()
	{
		int width = getButtonDimensions();
		int sideMargin = getButtonSideMargin();
		// Left coordinate that puts a button against the right edge with half a side margin: 1280
		// - 93 - 15 = 1172.
		return m_displayWidth - width - sideMargin / 2;
	}

	private int getButtonSideMargin()
	{
		// A third of a button: 93 / 3 = 31.
		return getButtonDimensions() / 3;
	}

	private int getButtonDimensions()
	{
		// Buttons scale with display height, 100 px per 768. For 720 height, 72000 / 768 = 93
		// after integer division.
		return m_displayHeight * 100 / 768;
	}

	private int getBackTopMargin()
	{
		int topMargin;
		// The bottom edge rests on the banner (720 - 100 - 93 = 527). When raised, the button sits
		// at the very top.
		topMargin = m_displayHeight - getFooterHeight() - getButtonDimensions();
		if (m_imageIsUp)
		{
			topMargin = 0;
		}
		return topMargin;
	}

	public void addGiftsButton(Integer iconId)
	{
		RelativeLayout questionLayout = (RelativeLayout) m_context.findViewById(R.id.question_layout);
		int rightMargin = 0;
		int width = getGiftsIconWidth();
		// Example: the icon is 720 * 145 / 768 = 135 wide, the left margin 93 / 8 = 11, and the
		// top margin 720 - 93 - 135 - 100 - 11 = 381, above the back button.
		int leftMargin = getButtonDimensions() / 8;
		int topMargin = getGiftsIconTopMargin(leftMargin);
		int bottomMargin = 0;
		ImageView giftsButton = ImageService.addImageWithWidthToLayout(iconId, width, questionLayout, leftMargin, topMargin, rightMargin, bottomMargin, -1, null);
		giftsButton.setOnClickListener(new KidsFriendlyClickListener(new Callable<Void>()
		{

			@Override
			public Void call()
			{
				m_analyticsLogger.logEvent("buttons", "id", "gifts_view");
				m_analyticsLogger.logEvent(QuestionPageData.s_sectionType.name(), "gifts_icon", Integer.toString(m_completedQuestions));
				m_examAudioPlayer.playClickExit();
				// Differs from the sticker page in GrantGift only in the last flag.
				// m_loadQuestionAfterActivityFinish is not set here, so finishActivity does not
				// load a question when this page ends.
				StickersPageData data = new StickersPageData(R.drawable.play_bg, m_backThumbId, getGiftPrefix(), getGiftsNumber(), false, true);
				new StickersPage(m_context, data, m_lesson.getActivityFinishListener(), m_languageService).Show();
				return null;
			}
		}));
	}

	private int getGiftsIconTopMargin(int leftMargin)
	{
		int margin;
		margin = m_displayHeight - getButtonDimensions() - getGiftsIconWidth() - getFooterHeight() - leftMargin;

		int width = getButtonDimensions();
		if (m_imageIsUp)
		{
			// When raised: one button plus the left margin below the top, under the back button:
			// 93 + 11 = 104.
			return width + leftMargin;
		}
		return margin;
	}

	private int getGiftsIconWidth()
	{
		return m_displayHeight * 145 / 768;
	}

	/**
	 * Overridable sticker count handed to StickersPageData.
	 */
	protected int getGiftsNumber()
	{
		return 30;
	}

	/**
	 * Overridable. Several section types share one prefix, and any section not listed gets the
	 * default.
	 */
	protected String getGiftPrefix()
	{
		switch (s_sectionType)
		{
		case MAKEUP:
			return "prn_clr_3_";
		case CLOTHES:
			return "prn_clr_3_";
		case DINOSAURS:
			return "dino_clr_";
		case ACCESSORIES:
			return "prn_clr_3_";
		default:
			return "kid_stk_";
		}
	}

	public void addShadows()
	{
		Integer[] shadows = m_currentQuestion.m_shadows;
		final Integer[] images = m_currentQuestion.m_images;
		int width = getImageWidth();
		RelativeLayout questionLayout = (RelativeLayout) m_context.findViewById(R.id.question_layout);
		int layoutHeight = width;
		LinearLayout shadowsLayout = addShadowsLayout();
		// Equal left and right margins spread the row across the full width: (W - n·w) / (2n).
		// Example: (1280 - 3 * 292) / 6 = 67.
		int rightMargin = (m_displayWidth - shadows.length * width) / (shadows.length * 2);
		// The click sound's length is reused as the duration of each shadow's scale-in animation.
		final long multiMediaTime = m_examAudioPlayer.getRawFileLength(R.raw.multimedia_button_click_37);
		for (int i = 0; i < shadows.length; i++)
		{
			int leftMargin = rightMargin;
			final ImageView image = ImageService.addImageToLayout(shadows[i], width, layoutHeight, leftMargin, 0, rightMargin, 0, shadowsLayout);
			// Each shadow is tagged with its matching image id, and checkSelection compares this
			// tag with the dragged image's tag.
			image.setTag(images[i]);

			image.setOnDragListener(ImageDropListener(image));
			image.setVisibility(View.INVISIBLE);
			// Shadow i appears at i × (sound + 150) + 200 ms. For a 300 ms sound that gives 200,
			// 650 and 1100 ms.
			long nDelay = i * getInBetweenShadowsDelay() + getStartOffset();
			final Question currentQuestion = m_currentQuestion;
			Handler handler = new Handler();
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if (currentQuestion == m_currentQuestion && m_lessonIsActive)
					{
						m_examAudioPlayer.playRawAudioFile(R.raw.multimedia_button_click_37);
						image.setVisibility(View.VISIBLE);
						CViewAnimationService.scaleAnimation(image, 0.0f, 1.0f, 0.0f, 1.0f, multiMediaTime, 0);
						// Tapping a shadow becomes possible only after it has popped in.
						image.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								checkSelection(image);
							}
						});
					}
					else if (currentQuestion == m_currentQuestion)
					{
						m_skippedWhilePaused.add(this);
					}
				}
			}, nDelay);
		}
		// The row and the whole question layout also take drops, each with a null shadow, so a
		// drop off any shadow counts as wrong.
		shadowsLayout.setOnDragListener(ImageDropListener(null));
		questionLayout.setOnDragListener(ImageDropListener(null));
	}

	private long getInBetweenShadowsDelay()
	{
		// Gap between successive shadows. resume uses it to space the runnables it replays.
		return 150 + m_examAudioPlayer.getRawFileLength(R.raw.multimedia_button_click_37);
	}

	private long getImageShowDelay()
	{
		return getStartOffset() + Question.s_imagesNumber*getInBetweenShadowsDelay();
	}

	private long getStartOffset()
	{
		return 200;
	}

	// A drop outside any shadow (shadow == null) is checked as a wrong answer.
	private View.OnDragListener ImageDropListener(final ImageView shadow)
	{
		return new View.OnDragListener()
		{
			@Override
			public boolean onDrag(View v, DragEvent e)
			{
				// Returning true for every event, DRAG_STARTED included, keeps each listening view
				// subscribed to the drag until DRAG_ENDED.
				switch (e.getAction())
				{
				case DragEvent.ACTION_DRAG_STARTED:
					break;

				case DragEvent.ACTION_DRAG_ENTERED:
					break;

				case DragEvent.ACTION_DRAG_EXITED:
					break;

				case DragEvent.ACTION_DROP:
					// Set before checkSelection, so the DRAG_ENDED events that follow this drop
					// skip the wrong-answer branch.
					m_dropCompleted = true;
					checkSelection(shadow);
					break;

				case DragEvent.ACTION_DRAG_ENDED:
					// DRAG_ENDED reaches every listening view. The first one with no drop sets the
					// flag, so the sound plays once per drag.
					if (!m_dropCompleted)
					{
						m_dropCompleted = true;
						m_examAudioPlayer.playIncorrectPeeb();
						if (m_currentQuestionImagePlaceHolder != null)
						{
							makeDraggedImageVisible();
						}
					}
					break;

				default:
					break;
				}
				return true;
			}
		};
	}

	private void checkSelection(final ImageView shadow)
	{
		// While a correct match is pending, further taps and drops are ignored.
		if(m_checkInProgress) return;
		if (m_currentQuestionImagePlaceHolder == null)
		{
			return;
		}
		m_checkInProgress = true;
		m_currentQuestionImagePlaceHolder.setVisibility(View.INVISIBLE);
		final RelativeLayout questionLayout = (RelativeLayout) m_context.findViewById(R.id.question_layout);
		// Correct only when a real shadow's tag equals the dragged image's tag; a null shadow is
		// always wrong.
		boolean correctChoice = shadow != null && m_currentQuestionImagePlaceHolder.getTag().equals(shadow.getTag());
		if (correctChoice)
		{
			ImageService.setImage(shadow, (Integer) shadow.getTag());
			shadow.setOnClickListener(null);
			// Counts matches and points showNextImage at the next shuffled image.
			m_currentQuestion.m_currentDragIndex++;
			m_applicationController.registerCorrectImageMatch();
			int[] location = new int[2];
			shadow.getLocationOnScreen(location);
			int width = shadow.getWidth();
			final ImageView star = ImageService.addImageWithWidthToLayout(m_currentQuestionStarAnimationFrame, width, questionLayout, location[0], location[1], 0, 0, -1, null);
			star.setBackgroundResource(m_currentQuestionStarAnimation);
			final AnimationDrawable starAnimation = (AnimationDrawable) star.getBackground();
			starAnimation.start();
			Integer starSound = getStarSound();
			m_examAudioPlayer.playRawAudioFile(starSound);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					MemoryManagement.removeView(star);
				}
			}, starAnimation.getNumberOfFrames() * starAnimation.getDuration(1));

			// A returned 0 falls back to 1200 ms before the next step.
			long delay = m_lesson.showGiftIfNeeded();
			if (delay == 0)
			{
				delay = 1200;
			}

			handler = new Handler();
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					// Paused: resume runs it, so the check ends and the lesson goes on.
					if (!m_lessonIsActive)
					{
						m_skippedWhilePaused.add(this);
						return;
					}
					// All three matched. After finishQuestion, the played count chooses the
					// ending, and the 4 test runs first. Examples: 8 grants a gift, 10 starts a
					// mini-activity, 20 grants a gift, and 7 shows the smiley.
					if (m_currentQuestion.m_currentDragIndex >= Question.s_imagesNumber)
					{
						m_examAudioPlayer.playCorrectAnswer();
						m_applicationController.finishQuestion(s_sectionType, 1, 1, 3);

						registerConversionEvent();
						if (m_applicationController.getPlayedQuestionsNumber() % 4 == 0)
						{
							GrantGift();
						}
						else
						{
							if (m_applicationController.getPlayedQuestionsNumber() % 5 == 0)
							{
								startActivity();
							}
							else
							{
								m_completedQuestions++;
								showSmilyAnimationAndLoadNextQuestion();
							}
						}
						// With no placeholder, checkSelection returns at once until addImage
						// creates a new one.
						m_currentQuestionImagePlaceHolder = null;
					}
					else
					{
						// Fewer than three matched: the same view is shown again with the next
						// shuffled image.
						makeDraggedImageVisible();
						showNextImage();
					}
					// Cleared only after the delayed step, so input during the star animation is
					// ignored.
					m_checkInProgress = false;
				}

			}, delay);
		}
		else
		{
			// Wrong: the image returns at once and input is accepted again.
			m_examAudioPlayer.playIncorrectPeeb();
			makeDraggedImageVisible();
			m_checkInProgress = false;
		}
	}

	
	private void registerConversionEvent() {
	}
	
	private Boolean ShowSurprisePage()
	{
		SurprisePage surprisePage = m_lesson.GetSurprisePage();
		// No surprise page means stickers. A next index below 1 always shows the surprise.
		// Otherwise it shows when rand(1, 100) returns 30 or less.
		if (surprisePage == null)
		{
			return false;
		}
		if (surprisePage.getNextSurpriseIndex() < 1)
		{
			return true;
		}
		return RandomService.rand(1, 100) <= 30;
	}

	private void GrantGift()
	{
		// Set before the page opens, so finishActivity loads the next question when the page ends.
		m_loadQuestionAfterActivityFinish = true;
		if (ShowSurprisePage())
		{
			m_lesson.GetSurprisePage().Show();
		}
		else
		{
			StickersPageData data = new StickersPageData(R.drawable.play_bg, m_backThumbId, getGiftPrefix(), getGiftsNumber(), false, false);
			new StickersPage(m_context, data, m_lesson.getActivityFinishListener(), m_languageService).Show();
		}
	}

	private void showNextImage()
	{
		int animalId = m_currentQuestion.m_shuffledImages[m_currentQuestion.m_currentDragIndex];
		playImageSounds(animalId);
		// Swaps the background and the tag on the same view; the tag is what checkSelection
		// compares.
		ImageService.setBackground(m_currentQuestionImagePlaceHolder, animalId);
		m_currentQuestionImagePlaceHolder.setTag(animalId);
		AnimationService.pump(m_currentQuestionImagePlaceHolder, 1.2f, 300, 0, 0);
	}
	
	private void makeDraggedImageVisible()
	{
		// Posted to the view's queue, so the change runs after the current drag event has been
		// handled.
		m_currentQuestionImagePlaceHolder.post(new Runnable()
		{
			public void run()
			{
				m_currentQuestionImagePlaceHolder.setVisibility(View.VISIBLE);
			}
		});
	}

	private void showSmilyAnimationAndLoadNextQuestion()
	{
		Integer[] images = { R.drawable.happy1_1, R.drawable.happy2_1, R.drawable.happy3_1, R.drawable.happy4_1, R.drawable.happy5_1 };
		Integer[] animations = { R.drawable.new_happy1_animation, R.drawable.new_happy2_animation, R.drawable.new_happy3_animation, R.drawable.new_happy4_animation, R.drawable.new_happy5_animation };
		// rand(1, length) minus 1 indexes both arrays, keeping each image paired with its
		// animation.
		int emotionIndex = RandomService.rand(1, images.length);
		// A third of the display height, for example 240 at 720.
		int imageWidth = m_displayHeight / 3;
		RelativeLayout questionLayout = (RelativeLayout) m_context.findViewById(R.id.question_layout);
		int topMargin = getSmilyTopMargin(ImageService.getScalledHeight(m_context, images[emotionIndex - 1], imageWidth));
		int leftMargin = (m_displayWidth - imageWidth) / 2;
		ImageView smilyImage = ImageService.addImageWithWidthToLayout(images[emotionIndex - 1], imageWidth, questionLayout, leftMargin, topMargin, 0, 0, -1, null);
		smilyImage.setBackgroundResource(animations[emotionIndex - 1]);
		final AnimationDrawable smilyImageAnimation = (AnimationDrawable) smilyImage.getBackground();
		smilyImageAnimation.start();
		m_examAudioPlayer.playRawAudioFile(R.raw.chime_flourish_01_01);

		long duration = AnimationService.getDuration(smilyImageAnimation);

		Handler handler = new Handler();
		// The next question loads 1200 ms after the smiley animation ends.
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				m_lesson.loadQuestion();
			}
		}, duration + 1200);
	}

	private int getSmilyTopMargin(int imageHeight)
	{
		int topMargin;
		// Not raised: in the lower half, pushed down a tenth of the leftover space, so a 240 image
		// gives 360 + 12 = 372. Raised: imageHeight / 5 = 48.
		topMargin = m_displayHeight / 2 + (m_displayHeight / 2 - imageHeight) / 10;
		if (m_imageIsUp)
		{
			topMargin = imageHeight / 5;
		}
		return topMargin;
	}

	public int getDressingGiftTopMargin(int scaledHeight)
	{
		// Centres the item in one half: the upper half when raised, otherwise the lower half. For
		// example, a height of 200 gives 80, or 440 when not raised.
		int topMargin = (m_displayHeight / 2 - scaledHeight) / 2;
		if (!m_imageIsUp)
		{
			topMargin = m_displayHeight / 2 + topMargin;
		}
		return topMargin;
	}

	private TActivity getActivityType()
	{
		// 1 to 50 gives face balloons, 51 to 100 balloons, and 101 to 150 rockets.
		int nControl = RandomService.rand(1, 150);
		if (nControl <= 50)
		{
			return TActivity.FACE_BALLOONS;
		}
		if (nControl <= 100)
		{
			return TActivity.BALLOONS;
		}
		return TActivity.ROCKETS;
	}

	private void startActivity()
	{
		TActivity nActivityType = getActivityType();
		if (nActivityType == TActivity.BALLOONS)
		{
			new BalloonsPopActivity(m_context, this).StartActivity();
		}
		else if (nActivityType == TActivity.FACE_BALLOONS)
		{
			new FaceBalloonsPopActivity(m_context, this).StartActivity();
		}
		else
		{
			new RocketActivity(m_context, this).StartActivity();
		}
		// Makes finishActivity load the next question when the mini-activity ends; a fresh
		// full-page ad is requested as well.
		m_loadQuestionAfterActivityFinish = true;
		m_admobServices.requestNewFullPageAd(false);
	}

	private void playImageSounds(Integer animalId)
	{
		m_lesson.playImageSounds(animalId);
	}

	protected Integer getStarSound()
	{
		Integer[] sounds = { R.raw.success_playful_13, R.raw.cartoon_sounds_gliss_01, R.raw.cartoon_sounds_gliss_02, R.raw.right_answer_39653786, R.raw.right_answer_39653787, R.raw.right_answer_39653788,
				R.raw.right_answer_39653789, };
		// rand(1, length) minus 1 picks one of the seven sounds.
		int nSoundIndex = RandomService.rand(1, sounds.length);
		return sounds[nSoundIndex - 1];
	}

	public void setStarAnimation()
	{
		Integer[] animations = { R.drawable.st_1_animation, R.drawable.st_2_animation, R.drawable.all_stars, R.drawable.blue_stars, R.drawable.pink_stars, R.drawable.red_stars };
		Integer[] frames = { R.drawable.st_1_00000, R.drawable.st_2_00000, R.drawable.all_00000, R.drawable.blue1_00000, R.drawable.pink1_00000, R.drawable.red1_00000 };
		// One index serves both arrays, so the animation and its first-frame image always match.
		// Call this before the first correct match.
		int nStarIndex = RandomService.rand(1, animations.length) - 1;
		m_currentQuestionStarAnimation = animations[nStarIndex];
		m_currentQuestionStarAnimationFrame = frames[nStarIndex];
	}

	private int getImageWidth()
	{
		int defaultWidth = m_displayWidth * 9 / 10 / 3;
		// Image and shadow rows stack vertically, so each gets half of 95% of the height minus the
		// banner. Example at 1280x720 with a 100 banner: min(1280*9/10/3 = 384, (684 - 100) / 2 =
		// 292) = 292.
		int heightConstraint = (m_displayHeight * 95 / 100 - getFooterHeight()) / 2;
		return Math.min(defaultWidth, heightConstraint);
	}

	private void startDrag(ImageView view)
	{
		// The clip data is empty because drops are judged by tags. The dragged view travels as the
		// local state.
		ClipData data = ClipData.newPlainText("", "");
		View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
		view.startDrag(data, shadowBuilder, view, 0);
		m_dropCompleted = false;
		// Hides the original so only the drag shadow shows; a failed drag or a wrong check shows
		// it again.
		view.setVisibility(View.INVISIBLE);
	}

	public int getFooterHeight()
	{
		// The banner height; every vertical position above subtracts it so nothing sits under the
		// banner.
		return m_admobServices.getBannerHeight();
	}

	public int getCurrentSectionImagesNumber()
	{
		// A positive count from the lesson wins. Otherwise each section has a fixed count, LETTERS
		// depends on the language, and unlisted sections get 1.
		int currentSectionImagesNumber = m_lesson.getCurrentSectionImagesNumber();
		if (currentSectionImagesNumber > 0)
		{
			return currentSectionImagesNumber;
		}

		switch (s_sectionType)
		{
		case ACCESSORIES:
			return 25;
		case MAKEUP:
			return 40;
		case DINOSAURS:
			return 79;
		case ANIMALS:
			return 80;
		case CLOTHES:
			return 33;
		case SHAPES:
			return 9;
		case COLORS:
			return 11;
		case NUMBERS:
			return 11;
		case LETTERS:
		{
			if(m_languageService.isArabic())
			{
				return 28;
			}
			if(m_languageService.isRussian()){
				return 33;	
			}
			return 26;
		}
		case VEGETABLES:
			return 19;
		case FRUITS:
			return 16;
		case CARS:
			return 25;
		case TOOLS:
			return 26;
		case TOYS:
			return 26;
		case MUSIC:
			return 25;
		}
		return 1;
	}

	public String getCurrentSectionImagePrefix()
	{
		// A non-null prefix from the lesson wins; otherwise the prefix comes from the section
		// type.
		String currentSectionImagePrefix = m_lesson.getCurrentSectionImagePrefix();
		if (currentSectionImagePrefix != null)
		{
			return currentSectionImagePrefix;
		}
		switch (s_sectionType)
		{
		case ACCESSORIES:
			return "acces_";
		case MAKEUP:
			return "mak_";
		case DINOSAURS:
			return "din_";
		case ANIMALS:
			return "ani_";
		case CLOTHES:
			return "dress_";
		case LETTERS:
			return "let_";
		case NUMBERS:
			return "num_";
		case SHAPES:
			return "sha_";
		case COLORS:
			return "col_";
		case VEGETABLES:
			return "veg_";
		case FRUITS:
			return "frt_";
		case CARS:
			return "car_";
		case TOOLS:
			return "tool_";
		case TOYS:
			return "toy_";
		case MUSIC:
			return "musical_";
		}
		return "";
	}

	public void addSounds(Integer image, String lessonAudio, Integer globalAudio)
	{
		// Stores the lesson sound first and the global sound second when both are non-zero. With
		// only one, only that is stored; with neither, the image gets no entry. For example, a
		// lesson id of 0 and a global id of 5 store [5].
		Integer lessonSoundId = 0;
		if (!lessonAudio.equals(""))
		{
			lessonSoundId = getAudio(lessonAudio);
		}
		if (lessonSoundId != 0 && globalAudio != 0)
		{
			addSounds(image, lessonSoundId, globalAudio);
		}
		else if (lessonSoundId != 0)
		{
			addSound(image, lessonSoundId);
		}
		else if (globalAudio != 0)
		{
			addSound(image, globalAudio);
		}
	}

	private void addSound(int image, Integer sound)
	{
		Integer[] sounds = new Integer[1];
		sounds[0] = sound;
		// put replaces any earlier entry for the same image.
		m_questionSounds.put(image, sounds);
	}

	private void addSounds(Integer image, Integer lessonSound, Integer globalSound)
	{
		Integer[] sounds = new Integer[2];
		sounds[0] = lessonSound;
		sounds[1] = globalSound;
		m_questionSounds.put(image, sounds);
	}

	private Integer getAudio(String audio)
	{
		return m_languageService.audio(audio);
	}

	@Override
	public void finishActivity()
	{
		// Acts only after GrantGift or startActivity. It reactivates the lesson, since a pause may
		// have cleared the flag, and clears the request after loading.
		if (m_loadQuestionAfterActivityFinish){
			m_lessonIsActive = true;
			m_lesson.loadQuestion();
			m_loadQuestionAfterActivityFinish = false;
		}
	}

	/**
	 * Clearing m_lessonIsActive holds back the delayed runnables in this class that check it: those
	 * that come due while paused are kept, and resume runs them.
	 */
	public void pause()
	{
		// Music stays on when the back-button ad is what led to the pause.
		if (!m_keepMusicWhenStoppingActivity)
		{
			m_applicationController.pauseMusic();
		}
		m_lessonIsActive = false;
		
	}

	public void resume()
	{
		if (m_applicationController.isMusicEnabled())
		{
			m_applicationController.turnMusicOn(false);
		}
		m_lessonIsActive = true;
		// Run again in the order they came due, spaced as the shadows pop in.
		for (int i = 0; i < m_skippedWhilePaused.size(); i++)
		{
			new Handler().postDelayed(m_skippedWhilePaused.get(i), i * getInBetweenShadowsDelay());
		}
		// Cleared after posting. A replayed runnable that finds the lesson paused again adds
		// itself back.
		m_skippedWhilePaused.clear();
	}

	public void inserBanner(RelativeLayout root)
	{
		// The banner created here supplies getFooterHeight's value.
		m_admobServices.createBanner(root, true);
	}

	public void startFlurrySession() {
	}

	public void endFlurrySession(){}

	/**
	 * An inner class, so it reads the outer exclusion list, image count, prefix and language
	 * service.
	 */
	public class Question
	{
		public static final int s_imagesNumber = 3;
		public Integer[]		m_images;
		private Integer[]		m_shadows;
		public Integer[]		m_shuffledImages;
		/**
		 * Number of images matched so far and the index into m_shuffledImages.
		 */
		int						m_currentDragIndex;

		public Question()
		{
			m_currentDragIndex = 0;
			// Indexes 1..n are shuffled, excluded ones are removed, and the first three are used.
			// For example, index 4 gives shadow prefix+"7" and image prefix+"8".
			Integer[] imageIndexes = NumberService.range(1, getCurrentSectionImagesNumber());
			RandomService.shuffle(imageIndexes);
			for (Integer imageIndex : m_excludeImageIndexes)
			{
				imageIndexes = NumberService.removeNumber(imageIndexes, imageIndex);
			}
			m_images = new Integer[s_imagesNumber];
			m_shadows = new Integer[s_imagesNumber];
			m_shuffledImages = new Integer[s_imagesNumber];
			String currentSectionImagePrefix = getCurrentSectionImagePrefix();
			// Odd resource index is the shadow, the following even index is the matching image.
			for (int i = 0; i < s_imagesNumber; i++)
			{
				m_shadows[i] = m_languageService.image(currentSectionImagePrefix + Integer.toString(imageIndexes[i] * 2 - 1));
				m_images[i] = m_languageService.image(currentSectionImagePrefix + Integer.toString(imageIndexes[i] * 2));
				m_shuffledImages[i] = m_images[i];
			}
			// Only the copy is shuffled. m_images keeps shadow order, so shadow i's tag is
			// m_images[i], while images are offered in the shuffled order.
			RandomService.shuffle(m_shuffledImages);
		}
	}

}
