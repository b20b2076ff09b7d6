/*
 * Shows a full-screen dialog in which a child drags clothing items from two shelf columns onto
 * matching slots on a monkey figure. StartActivity builds the dialog, and loadPage then adds the
 * shelves, the figure, the back button and the banner. A touch starts a drag and records shared
 * fields: the dragged view, its part type, whether it came from a shelf and, for shelf drags, the
 * placeholder it belongs on. The drop listeners read those fields to choose the outcome. Worn and
 * offered indices go through the application controller, while the help and matched flags live in
 * this class's own preferences.
 */
package com.obdavik.tech.babypuzzles_animals.lib;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.obdavik.tech.babybuzzlesanimal.lib.R;
import com.obdavik.tech.general.utils.AnalyticsLogger;
import com.obdavik.tech.general.utils.AnimationService;
import com.obdavik.tech.general.utils.CExamAudioPlayer;
import com.obdavik.tech.general.utils.DisplayService;
import com.obdavik.tech.general.utils.FullPageAdListener;
import obdavik.smart.tech.baby.puzzles.services.GeneralServices;
import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.general.utils.MemoryManagement;
import com.obdavik.tech.general.utils.OnActivityFinishListener;
import com.obdavik.tech.general.utils.RandomService;
import com.obdavik.tech.general.utils.ViewService;
import com.obdavik.tech.monetization.AdsMediator;

import obdavik.smart.tech.baby.puzzles.services.CApplicationController;
import obdavik.smart.tech.baby.puzzles.services.CApplicationController.TDressPart;

import java.util.HashMap;

public class MonkeyDressActivity implements FullPageAdListener{
	
	/**
	 * Name of the preference file that holds the help flag and the per-part matched flags, and
	 * that the index methods near the end read and write.
	 */
	private static final String PREFERENCES = "baby_monkey";
	/**
	 * Counts correct shelf drops and started shelf drags in this session; both are only reported,
	 * in onDismiss.
	 */
	private int m_correctDrops;
	private int m_startedDrags;
	private Activity m_context;
	private Dialog m_dialog;
	private CApplicationController m_applicationController;
	private CExamAudioPlayer m_examAudioPlayer;
	private AdsMediator m_adsMediator;
	private OnActivityFinishListener m_activityFinishListener;
	private AnalyticsLogger m_flurryLogger;
	private int m_displayWidth;
	private int m_displayHeight;
	
	/**
	 * Set when a shelf drag starts to the placeholder that part belongs on, and cleared after the
	 * drop; a drop listener compares its own view against it.
	 */
	protected ImageView m_dragCorrectPlaceHolder;
	protected TDressPart m_draggedImagePartType;
	/**
	 * Chooses the drop branch: true for a drag from a shelf, false for a worn part dragged off the
	 * figure.
	 */
	protected boolean m_isShelfImageDragged;
	private RelativeLayout m_activityMainLayout;
	private ImageView m_currentDragImage;
	/**
	 * Built in addPanda with one entry per part placed on the figure. The shelf touch handlers and
	 * the pointer help read it, so addPanda must run before any touch or the delayed help.
	 */
	private HashMap<TDressPart, ImageView> m_partsPlaceHolders;
	/**
	 * Incorrect-drop counts for this session, reset to zero for every part in addPartImage. Help
	 * for a part appears once its count reaches 3.
	 */
	private HashMap<TDressPart, Integer> m_partsIncorrectDrops;
	
	/**
	 * Top of the hat placeholder in main-layout coordinates, stored so the delayed pointer help
	 * can aim at it.
	 */
	private int m_hatGlobalTopMargin;

	private Integer[] m_monkeySounds = {
			R.raw.wear_1,
			R.raw.wear_2,
			R.raw.wear_3,
			R.raw.wear_4,
			R.raw.wear_5,
			R.raw.wear_6,
			R.raw.wear_7
	};
	
	

	/**
	 * Reads the display size once; every later layout size is a ratio of these two values, so a
	 * size change after construction is not picked up.
	 */
	public MonkeyDressActivity(Activity context,OnActivityFinishListener activityFinishListener){
		m_correctDrops = 0;
		m_startedDrags = 0;
		m_context = context;
		m_activityFinishListener = activityFinishListener;
		m_applicationController = CApplicationController.instance(m_context);
		DisplayService displayService = new DisplayService(m_context);
		m_displayWidth = displayService.getWidth();
		m_displayHeight = displayService.getHeight();
		m_examAudioPlayer = m_applicationController.m_examAudioPlayer;
		m_adsMediator = AdsMediator.getInstance(m_context);
		m_flurryLogger = new AnalyticsLogger(m_context);
	}


	@Override
	public void onClose() {
		// Runs as the full-page ad listener set by the back button; dismissing the dialog fires
		// the dismiss listener, which finishes the activity.
		ViewService.SafeDismiss(m_dialog);
	}
	
	@Override
	public void onOpen() {
		
	}

	
	/*
	 * activity start - prepare
	 */
	

	public void StartActivity(){
		// The dialog is full page and dimmed behind it by 0.2. The window background is
		// transparent, so dress_bg on the added layout is what shows, and touches outside do not
		// cancel the dialog.
		m_dialog = new Dialog(m_context, R.style.NoTitleDialog);
		ViewService.SetFullPage(m_dialog);
		m_dialog.setContentView(R.layout.feedback_page);
		m_activityMainLayout = new RelativeLayout(m_context);
		m_activityMainLayout.setBackgroundResource(R.drawable.dress_bg);
		ViewGroup.LayoutParams vglp = new ViewGroup.LayoutParams(m_displayWidth,m_displayHeight);
		WindowManager.LayoutParams layoutParams = m_dialog.getWindow().getAttributes();
		layoutParams.dimAmount = 0.2f;
		m_dialog.getWindow().setAttributes(layoutParams);
		m_dialog.setCanceledOnTouchOutside(false);
		m_dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		m_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		m_dialog.addContentView(m_activityMainLayout, vglp);
		
		m_dialog.show();
		
		m_flurryLogger.logEvent("panda_activity", "action", "started");
		// Attached after show(); it fires on every dismissal, back-button route included, logging
		// the session counts before calling finishActivity.
		m_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				m_flurryLogger.logEvent("panda_activity", "action", "leave");
				m_flurryLogger.logEvent("panda_activity", "correct_drops_on_leave", Integer.toString(m_correctDrops));
				m_flurryLogger.logEvent("panda_activity", "starsed_drags_on_leave", Integer.toString(m_startedDrags));
				m_activityFinishListener.finishActivity();
			}
		});
		// Runs after show().
		loadPage(m_activityMainLayout);
	}

	private void loadPage(RelativeLayout mainLayout) {
		// Shelves go in first and the figure second, so the figure and its placeholders draw above
		// the shelves layout.
		addShelves(mainLayout);
		addPanda(mainLayout);
		addBackButton(mainLayout);
		m_adsMediator.createBanner(mainLayout, true);
		// True until the first correct match clears the stored flag, so the pointer appears only
		// until the child has matched a part once.
		if(isPointerHelpNeeded()){
			addPointerHelp();
		}
	}
	
	/*
	 * Pointer help
	 */

	private void addPointerHelp() {
		// Delayed one second, after addPanda has filled the placeholder map and the hat position.
		// At 1280 px wide the pointer is 80 px with a 64 px offset. The start point is the centre
		// of the left column's first slot, which holds the hat: x = 109 + 43 - 64 = 88, and y =
		// 530/6 = 88 at 768 px high. The target is the screen centre, three quarters down the hat
		// placeholder.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				int buttonSize = 80*m_displayWidth/1280;
				int offset = buttonSize*8/10;
				Point shelfPoint = new Point(getShelfWidth()/2 + getShelfSideMargin()-offset,getShelvesHeigh()/6);
				ImageView hatView = m_partsPlaceHolders.get(TDressPart.HAT);
				Point pandaHatPoint = new Point(m_displayWidth/2-offset,m_hatGlobalTopMargin + hatView.getLayoutParams().height*3/4);
				new GeneralServices(m_context).AddHelpPointer(m_activityMainLayout, buttonSize, shelfPoint, pandaHatPoint, 1500, 1000, 1);
			}
		},1000);
	}

	/**
	 * Must match the column height in addShelves, stored there as shelfHeight (530/768 of screen
	 * height).
	 */
	private int getShelvesHeigh() {
		return 530*m_displayHeight/768;
	}

	private int getShelfSideMargin() {
		// Matches sideMargin in addShelves: the shelves layout is centred with this gap on each
		// side, so the left column starts this far from the screen edge.
		return getShelfWidth()/5;
	}

	/**
	 * Must match the column width in addShelves, stored there as shelfWidth (218/1280 of screen
	 * width, 218 px at 1280).
	 */
	private int getShelfWidth() {
		return 218*m_displayWidth/1280;
	}
	
	private boolean isPointerHelpNeeded() {
		return isDressHelpNeeded();
	}


	
	/*
	 * Shelves and parts
	 */

	private void addPanda(RelativeLayout mainLayout) {
		
		// Both maps are recreated here, so each call starts a fresh set of placeholders and zeroed
		// miss counts.
		m_partsPlaceHolders = new HashMap<TDressPart, ImageView>();
		m_partsIncorrectDrops = new HashMap<CApplicationController.TDressPart, Integer>();
		
		// 444 is the reference width that every part ratio below divides by; for example, a part
		// ratio of 287 makes the hat 287/444 of the figure width.
		int initialPandaWidth = 444*m_displayWidth/1280;
		int initialAlpha = 287; 
		int initialPandaHatWidth = initialAlpha*initialPandaWidth/444;
		
		int hatHeight = ImageService.getScalledHeight(m_context, R.drawable.hat_0,initialPandaHatWidth);
		int pandaHeadHeight = ImageService.getScalledHeight(m_context, R.drawable.monkey_head,initialPandaWidth);
		int pandaBodyHeight = ImageService.getScalledHeight(m_context, R.drawable.monkey_body,initialPandaWidth);
		
		int scalledPandaWidth = initialPandaWidth;
		// The figure's height is hat plus head plus body, each scaled from its drawable to the
		// chosen width.
		int scalledPandaHeight = hatHeight + pandaHeadHeight + pandaBodyHeight;
		int scalledHatWidth = initialPandaHatWidth;
		int scalledHatHeight = hatHeight;
		int scalledPandaHeadHeight = pandaHeadHeight;
		int scalledPandaBodyHeight = pandaBodyHeight;
		
		// Space left for the figure is the screen height minus the banner and half the side
		// margin. At 768 px high with a 90 px banner this is 768 - 90 - 12 = 666.
		int sMarg = getSideMargin()/2;
		int filledHeight = m_displayHeight - m_adsMediator.getBannerHeight()
									-sMarg;
		
		// shrink the whole panda proportionally when it does not fit above the banner
		if(scalledPandaHeight > filledHeight){
			// Every dimension is scaled by filledHeight/scalledPandaHeight, so scalledPandaHeight
			// is replaced last; setting it earlier would make the factor 1. For example, a 700 px
			// stack with 666 px free shrinks a 444 px width to 422.
			scalledPandaWidth = scalledPandaWidth*filledHeight/scalledPandaHeight;
			scalledHatWidth = scalledHatWidth*filledHeight/scalledPandaHeight;
			scalledHatHeight = scalledHatHeight*filledHeight/scalledPandaHeight;
			scalledPandaHeadHeight = pandaHeadHeight*filledHeight/scalledPandaHeight;
			scalledPandaBodyHeight = pandaBodyHeight*filledHeight/scalledPandaHeight;
			scalledPandaHeight = filledHeight;
		}
		
		RelativeLayout pandaLayout = new RelativeLayout(m_context);
		LayoutParams pandaLP = new LayoutParams(scalledPandaWidth, scalledPandaHeight);
		// Centres the figure horizontally and vertically in the area above the banner.
		int topMargin = (m_displayHeight-scalledPandaHeight-m_adsMediator.getBannerHeight())/2;
		int sideMargin = (m_displayWidth-scalledPandaWidth)/2;
		pandaLP.leftMargin = sideMargin;
		pandaLP.topMargin = topMargin;
		mainLayout.addView(pandaLayout, pandaLP);

		int bodyLeftMargin = (scalledPandaWidth - scalledPandaWidth)/2;
		ImageService.addImageWithWidthToLayout(R.drawable.monkey_body,
				scalledPandaWidth,
				pandaLayout,
				bodyLeftMargin,
				0,
				0,
				0,
				RelativeLayout.ALIGN_PARENT_BOTTOM,
				null);
		
		// Socks sit on the bottom edge of the figure; their height comes from sock_0 scaled to the
		// sock width.
		int alpha = 200;
		int scalledSockWidth = alpha*scalledPandaWidth/444;
		int sockHeight = ImageService.getScalledHeight(m_context, R.drawable.sock_0,scalledSockWidth);
		int sockTopMargin = scalledPandaHeight  - sockHeight;
		addPartImage(TDressPart.SOCKS,scalledSockWidth,sockTopMargin,scalledPandaWidth,pandaLayout);

		int alpha2 = 8;
		int beta = 246; 
		// The shirt starts 8/246 of the body height below the top of the body.
		int bodyTopMargin = scalledPandaHeight - scalledPandaBodyHeight;
		int shirtTopMargin = bodyTopMargin + scalledPandaBodyHeight*alpha2/beta;
		alpha = 212;
		int scalledShirtWidth = alpha*scalledPandaWidth/444;
		addPartImage(TDressPart.SHIRT,scalledShirtWidth,shirtTopMargin,scalledPandaWidth,pandaLayout);
		
		alpha = 223;
		beta = 246;
		// The head's bottom lands 23/246 of the body height below the body's top, so head and body
		// overlap. Children added later draw on top, so the head covers the shirt, and the tie,
		// mustache, glasses and hat added after it cover the head.
		int headTopMargin = scalledPandaHeight - scalledPandaHeadHeight - scalledPandaBodyHeight*alpha/beta;
		ImageService.addImageWithWidthToLayout(R.drawable.monkey_head,
				scalledPandaWidth,
				pandaLayout,
				0,
				headTopMargin,
				0,
				0,
				-1,
				null);

		alpha = 145;
		int scalledTieWidth = alpha*scalledPandaWidth/444;
		addPartImage(TDressPart.TIE,scalledTieWidth,bodyTopMargin,scalledPandaWidth,pandaLayout);
		
		alpha = 200;
		beta = 256;
		int musTopMargin = headTopMargin + scalledPandaHeadHeight * alpha/beta;
		// The mustache reuses the tie width; its top is 200/256 of the way down the head.
		addPartImage(TDressPart.MUS,scalledTieWidth,musTopMargin,scalledPandaWidth,pandaLayout);

		
		alpha = 278;
		int glassesWidth = alpha*scalledPandaWidth/444;
		alpha = 85;
		beta = 256;
		int glassesTopMagrin = headTopMargin + scalledPandaHeadHeight * alpha/beta;
		addPartImage(TDressPart.GLASSES,glassesWidth,glassesTopMagrin,scalledPandaWidth,pandaLayout);
		
		beta = 22;
		int gamma = 256; 
		// This point, 22/256 down the head, is the hat's bottom edge, so the hat's top margin
		// subtracts the hat height.
		int hatTopMargin = headTopMargin + scalledPandaHeadHeight * beta/gamma;
		addPartImage(TDressPart.HAT,scalledHatWidth,hatTopMargin - scalledHatHeight,scalledPandaWidth,pandaLayout);
		
		m_hatGlobalTopMargin = topMargin + (hatTopMargin - scalledHatHeight);
		// A drop on the figure that misses every placeholder reaches this listener, whose view is
		// never a placeholder, so a shelf item dropped here counts as incorrect.
		pandaLayout.setOnDragListener(ImageDropListener(pandaLayout));
	}

	private int getSideMargin(){
		return getButtonWidth()/4;
	}
	private int getButtonWidth(){
		return 100*m_displayHeight/768;
	}
	/**
	 * Centres the part and shows the last worn index; index 0 means nothing worn, so the image is
	 * cleared. Touching a worn part drags it off, and the false flag sends its drop to the branch
	 * that keeps it when dropped on itself and removes it elsewhere.
	 */
	private void addPartImage(
			final TDressPart partType,
			final int partImageWidth,
			int partImageTopMargin,
			int pandaWidth,
			RelativeLayout pandaLayout) {
		// The read index picks which image the slot shows; its resource id is also stored as a tag
		// so a later drag can reproduce or throw that image.
		int partImageLeftMargin = (pandaWidth - partImageWidth)/2;
		int mostRecentIndex = m_applicationController.getDressPartRecentIndex(partType);
		final ImageView partPlaceHolder = ImageService.addImageWithWidthToLayout(
				getPartImage(partType,mostRecentIndex, m_context),
				partImageWidth,
				pandaLayout,
				partImageLeftMargin,
				partImageTopMargin,
				0,
				0,
				-1,
				null);
		if(mostRecentIndex == 0){
			partPlaceHolder.setBackgroundResource(0);
		}else{
			partPlaceHolder.setTag(R.string.imageResIdKey, getPartImage(partType,mostRecentIndex, m_context));
		}

		// Every touch event restarts the drag. The shelf flag is set to false so the drop takes
		// the worn-part branch; m_dragCorrectPlaceHolder is left as it is.
		partPlaceHolder.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				startDrag(partPlaceHolder);
				m_isShelfImageDragged = false;
				m_draggedImagePartType = partType;
				return true;
			}
		});
		
		m_partsPlaceHolders.put(partType, partPlaceHolder);
		m_partsIncorrectDrops.put(partType, 0);
		
		partPlaceHolder.setOnDragListener(ImageDropListener(partPlaceHolder));
	}
	

	
	private void addShelves(RelativeLayout mainLayout) {
		// Same ratios as getShelfWidth, getShelfSideMargin and getShelvesHeigh. At 1280x768 this
		// gives columns 218 px wide and 530 px high, 43 px from each side.
		int shelfWidth = 218*m_displayWidth/1280;
		int sideMargin = shelfWidth/5;
		int shelfHeight = 530*m_displayHeight/768;
		
		RelativeLayout shelvesLayout = new RelativeLayout(m_context);
		LayoutParams shelfLP = new LayoutParams(m_displayWidth - sideMargin*2, shelfHeight);
		shelfLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mainLayout.addView(shelvesLayout, shelfLP);
		
		LinearLayout shelvesContainerLayoutt1 = new LinearLayout(m_context);
		LayoutParams lp1 = new LayoutParams(shelfWidth, shelfHeight);
		shelvesLayout.addView(shelvesContainerLayoutt1, lp1);
		shelvesContainerLayoutt1.setOrientation(LinearLayout.VERTICAL);
		
		// Left column from top to bottom; the pointer help relies on HAT being first.
		TDressPart[] partsLeft = {TDressPart.HAT, TDressPart.GLASSES, TDressPart.MUS};
		for (int i = 0; i < partsLeft.length; i++) {
			addShelf(partsLeft[i],shelvesContainerLayoutt1);
		}

		LinearLayout shelvesContainerLayout2 = new LinearLayout(m_context);
		LayoutParams lp2 = new LayoutParams(shelfWidth, shelfHeight);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		shelvesLayout.addView(shelvesContainerLayout2, lp2);
		shelvesContainerLayout2.setOrientation(LinearLayout.VERTICAL);

		TDressPart[] partsRight = {TDressPart.SHIRT, TDressPart.TIE, TDressPart.SOCKS};
		for (int i = 0; i < partsRight.length; i++) {
			addShelf(partsRight[i],shelvesContainerLayout2);
		}
		
		// Both columns pass shelvesLayout as the target, as does shelvesLayout itself, and the
		// main layout passes null. A shelf item dropped on any of them is neither its placeholder
		// nor itself, so it counts as incorrect and is thrown from the drop point.
		shelvesContainerLayoutt1.setOnDragListener(ImageDropListener(shelvesLayout));
		shelvesContainerLayout2.setOnDragListener(ImageDropListener(shelvesLayout));
		shelvesLayout.setOnDragListener(ImageDropListener(shelvesLayout));
		mainLayout.setOnDragListener(ImageDropListener(null));
	}

	private void addShelf(final TDressPart partType, LinearLayout shelfLayout) {
		int shelfWidth = shelfLayout.getLayoutParams().width;
		// Each column is split into three equal slots, one per part.
		int shelfPartHeight = shelfLayout.getLayoutParams().height/3;
		RelativeLayout layoutShelfLayout = new RelativeLayout(m_context);
		LinearLayout.LayoutParams layoutShelfLP = new LinearLayout.LayoutParams(shelfWidth, shelfPartHeight);
		shelfLayout.addView(layoutShelfLayout, layoutShelfLP);
		
		int shelfImageHeight = ImageService.getScalledHeight(m_context, R.drawable.activity_shelf,shelfWidth);
		ImageService.addImageWithWidthToLayout(R.drawable.activity_shelf,
				shelfWidth,
				layoutShelfLayout,
				0,
				0,
				0,
				0,
				RelativeLayout.ALIGN_PARENT_BOTTOM,
				null);

		
		// The part gets the slot height left above the shelf plank. Its bottom margin adds one
		// fifteenth of the plank height, so a 30 px plank lifts the part 32 px.
		int partImageWidth = getPartWidth(partType,shelfWidth,shelfPartHeight - shelfImageHeight);
		int marginweight = 15;
		int partImageBottomMargin = shelfImageHeight + shelfImageHeight/marginweight;
		
		// Every shelf starts at image 1, and its resource id and index are stored as tags for the
		// drop handlers and setShelfNextImage.
		Integer partShelfImage = getPartImage(partType,1,m_context);
		final ImageView shelftImage = ImageService.addImageWithWidthToLayout(partShelfImage,
				partImageWidth,
				layoutShelfLayout,
				(shelfWidth-partImageWidth)/2,
				0,
				0,
				partImageBottomMargin,
				RelativeLayout.ALIGN_PARENT_BOTTOM,
				null);
		shelftImage.setTag(R.string.imageResIdKey, partShelfImage);
		shelftImage.setTag(R.string.imageIndexKey, 1);
		
		// A part is draggable only when the controller's latest index for it is above zero;
		// otherwise the shelf image cannot be touched or dropped on.
		if(m_applicationController.getDressPartLatestIndex(partType) > 0){
			shelftImage.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					
					m_flurryLogger.logEvent("panda_activity", "start_drag", partType.name());
					++m_startedDrags;
					startDrag(shelftImage);
					m_draggedImagePartType = partType;
					m_dragCorrectPlaceHolder = m_partsPlaceHolders.get(partType);
					m_isShelfImageDragged = true;
					return true;
				}
			});
			
			shelftImage.setOnDragListener(ShelfDropListener(shelftImage));
		}

		
		// Makes the whole slot a drop target, so a drop beside a shelf item still reaches a
		// handler.
		layoutShelfLayout.setOnDragListener(ImageDropListener(layoutShelfLayout));
	}

	private void startDrag(ImageView currnetImage) {
		// The clip data is only a placeholder; handlers find the dragged view through
		// m_currentDragImage. Clearing the background leaves the source empty while the shadow
		// moves, and each drop handler either restores it or replaces it.
		ClipData.Item item = new ClipData.Item("");
        ClipData dragData = new ClipData("", new String[] { ClipDescription.MIMETYPE_TEXT_PLAIN }, item);
        View.DragShadowBuilder dragShadowBuilder = new View.DragShadowBuilder(currnetImage);
        currnetImage.startDrag(dragData, dragShadowBuilder, currnetImage, 0);
        currnetImage.setBackgroundResource(0);
        m_currentDragImage = currnetImage;
	}


	/*
	 * Drop listeners
	 */

	private View.OnDragListener ShelfDropListener(final ImageView currentImageView) {
		// Returning true for every action, DRAG_STARTED included, is what keeps this view
		// receiving the later drop.
		return new View.OnDragListener() {
			
			@Override
			public boolean onDrag(View droppingOnView, DragEvent event) {
				int action = event.getAction();
				switch (action) {
				case DragEvent.ACTION_DRAG_STARTED:
					break;
				case DragEvent.ACTION_DROP:
					// Dropped back on itself: restores the image that startDrag cleared and
					// changes nothing else.
					if(currentImageView == m_currentDragImage){
						m_currentDragImage.setBackgroundResource((Integer)m_currentDragImage.getTag(R.string.imageResIdKey));
						break;
					}
						
					m_flurryLogger.logEvent("panda_activity", "shelf_image", "change");
					
					throwDraggedImage(event,droppingOnView);
					
					// A worn part, which has no index tag, is removed instead of advancing the shelf.
					if(m_currentDragImage.getTag(R.string.imageIndexKey) != null){
						setShelfNextImage();
					}else{
						m_currentDragImage.setTag(R.string.imageResIdKey, 0);
						m_applicationController.setDressPartRecentIndex(m_draggedImagePartType, 0);
					}
					break;
				default:
					break;
				}

				return true;
			}
		};
	}

	private View.OnDragListener ImageDropListener(final View listenerPlaceHolder) {
		return new View.OnDragListener() {

			@Override
			public boolean onDrag(View droppingOnView, DragEvent event) {
				
				int action = event.getAction();
				switch (action) {
				case DragEvent.ACTION_DRAG_STARTED:
					break;
				case DragEvent.ACTION_DROP:
					// A shelf drag always advances its shelf to the next image below, whether the
					// drop was right or wrong. A worn-part drag either stays or is removed.
					if(m_isShelfImageDragged){
						if(listenerPlaceHolder == m_dragCorrectPlaceHolder){
							Log.i("","correct drop");
							++m_correctDrops;
							playHappyMonkeySoundEffect();
							m_flurryLogger.logEvent("panda_activity", "shelf_image", "correct_drop");
							// The placeholder takes the dragged image and its resource tag, and
							// the controller records the image's shelf index as the worn one,
							// which addPartImage reads next time.
							listenerPlaceHolder.setBackgroundResource((Integer)m_currentDragImage.getTag(R.string.imageResIdKey));
							listenerPlaceHolder.setTag(R.string.imageResIdKey, m_currentDragImage.getTag(R.string.imageResIdKey));
							m_applicationController.setDressPartRecentIndex(m_draggedImagePartType, (Integer)m_currentDragImage.getTag(R.string.imageIndexKey));
							registerDressPartMatched(m_draggedImagePartType);
						}else{
							Log.i("","incorrect drop");
							m_flurryLogger.logEvent("panda_activity", "shelf_image", "incorrect_drop");
							// The miss count for the part is raised before the help check.
							m_partsIncorrectDrops.put(m_draggedImagePartType, m_partsIncorrectDrops.get(m_draggedImagePartType)+1);
							throwDraggedImage(event,listenerPlaceHolder);
							if(isPartHelpNeeded(m_draggedImagePartType)){
								addPartHelp();
							}
						}
						m_dragCorrectPlaceHolder = null;
						setShelfNextImage();
					}else{
						// A worn part keeps its image when dropped on itself. Its resource tag is
						// set by a correct drop or, for a part worn last time, by addPartImage; a
						// placeholder empty from the start has none and falls through to removal.
						if(listenerPlaceHolder == m_currentDragImage){
							if(m_currentDragImage.getTag(R.string.imageResIdKey) != null){
								Log.i("","part drop - leave");
								m_flurryLogger.logEvent("panda_activity", "selected_part", "leave");
								listenerPlaceHolder.setBackgroundResource((Integer)m_currentDragImage.getTag(R.string.imageResIdKey));
								listenerPlaceHolder.setTag(R.string.imageResIdKey, m_currentDragImage.getTag(R.string.imageResIdKey));
								break;
							}
						}
						
						throwDraggedImage(event,listenerPlaceHolder);
						playSadMonkeySoundEffect();
						m_flurryLogger.logEvent("panda_activity", "selected_part", "remove");
						// Tag 0 marks the slot as empty, so a later drag from it throws nothing,
						// and index 0 makes addPartImage show it empty next time.
						m_currentDragImage.setTag(R.string.imageResIdKey, 0);
						m_applicationController.setDressPartRecentIndex(m_draggedImagePartType, 0);
					}
					
					break;
				default:
					break;
				}

				return true;
			}

			protected boolean isPartHelpNeeded(TDressPart partType) {
				// Help is shown only for a part never matched in any session that has missed at
				// least 3 times in this one.
				return !isDressPartMatched(partType) && m_partsIncorrectDrops.get(partType) >= 3;
			}

			private void addPartHelp() {
				// Flashes the dragged image on the right placeholder, fading it in, then clears it
				// after 1200 ms. The tag is set to 0 so a drag from that slot during the hint
				// throws nothing.
				final ImageView correctDrop = m_partsPlaceHolders.get(m_draggedImagePartType); 
				correctDrop.setBackgroundResource((Integer)m_currentDragImage.getTag(R.string.imageResIdKey));
				correctDrop.setTag(R.string.imageResIdKey, 0 );
				AnimationService.fade(correctDrop, 0.0f, 1.0f,300,4, 0);
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						correctDrop.setBackgroundResource(0);
					}
				},1200);
			}
		};
	}

	/**
	 * Turns the drop point into a position in m_activityMainLayout and centres a copy of the
	 * dragged image under the finger. Event coordinates are relative to the receiving view, so
	 * that view's screen location is added; a null view adds nothing. For example, a drop at
	 * (100,50) on a view at (300,200) with an 80x60 image gives a left of 360 and a top of 220.
	 * The right and bottom margins fill the rest of the screen. Screen coordinates are used
	 * directly as margins, which holds only while the full-page layout starts at the screen
	 * origin. This does nothing when no drag has started or the dragged image has no resource tag,
	 * or the tag 0 of a placeholder that holds no part.
	 */
	private void throwDraggedImage(DragEvent event, View droppingOnView) {
		if(m_currentDragImage == null || m_currentDragImage.getTag(R.string.imageResIdKey) == null
				|| (Integer)m_currentDragImage.getTag(R.string.imageResIdKey) == 0){
			return;
		}
		int[] locationOnScreen = new int[]{0,0};
		if(droppingOnView != null){
			droppingOnView.getLocationOnScreen(locationOnScreen);
		}
		Integer draggedImageResourceId = (Integer)m_currentDragImage.getTag(R.string.imageResIdKey);
		int newDroppedShelfImageWidth = m_currentDragImage.getWidth();
		int newDroppedShelfImageHeight = ImageService.getScalledHeight(m_context, draggedImageResourceId, newDroppedShelfImageWidth);
		
		int absoluteMarginX =(int) (event.getX() - m_currentDragImage.getWidth()/2 + locationOnScreen[0]);
		int absoluteMarginY =(int) (event.getY() - m_currentDragImage.getHeight()/2 + locationOnScreen[1]);
		
		int margRight = m_displayWidth - (newDroppedShelfImageWidth + absoluteMarginX);
		int margBottom = m_displayHeight - (newDroppedShelfImageHeight + absoluteMarginY);
		ImageView newDroppedShelfImage = ImageService.addImageWithWidthToLayout(draggedImageResourceId,
				m_currentDragImage.getWidth(),
				m_activityMainLayout,
				absoluteMarginX,
				absoluteMarginY,
				margRight,
				margBottom,
				-1,
				null);
		
		throwImage(newDroppedShelfImage);
	}

	protected void throwImage(final View imageView) {
		// The copy falls one screen height over 2000 ms. It is removed after the same delay so the
		// thrown images do not pile up in the main layout.
		ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "translationY", 0, m_displayHeight);
		animator.setDuration(2000);
		AnimatorSet set = new AnimatorSet();
		set.play(animator);
		set.start();
		
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				MemoryManagement.removeView(imageView);
			}
		}, 2000);
	}

	private void setShelfNextImage() {
		// Indices run from 1 to the latest index and wrap: with a latest index of 3, image 3 goes
		// back to 1 and image 1 moves to 2. The new index and resource are written back as tags.
		int latestIndex = m_applicationController.getDressPartLatestIndex(m_draggedImagePartType);
		int currentImageIndex = (Integer)m_currentDragImage.getTag(R.string.imageIndexKey);
		int newIndex = 1;
		if(currentImageIndex != latestIndex){
			newIndex = currentImageIndex + 1;
		}
		Integer newImage = getPartImage(m_draggedImagePartType, newIndex, m_context);
		m_currentDragImage.setBackgroundResource(newImage);
		m_currentDragImage.setTag(R.string.imageResIdKey, newImage);
		m_currentDragImage.setTag(R.string.imageIndexKey, newIndex);
	}
	private void setShelfCurrentImage() {
		// Reloads the dragged view's image for the index it already has and tags it again.
		m_applicationController.getDressPartLatestIndex(m_draggedImagePartType);
		Integer currentImageIndex = (Integer)m_currentDragImage.getTag(R.string.imageIndexKey);
		Integer newImage = getPartImage(m_draggedImagePartType, currentImageIndex, m_context);
		m_currentDragImage.setBackgroundResource(newImage);
		m_currentDragImage.setTag(R.string.imageResIdKey, newImage);
		m_currentDragImage.setTag(R.string.imageIndexKey, currentImageIndex);
	}

	private Integer getPartShelfImageIndex(TDressPart partType) {
		// Returns the latest index, or 1 when it equals the worn index (0 if both are 0).
		int latestIndex = m_applicationController.getDressPartLatestIndex(partType);
		if(latestIndex == m_applicationController.getDressPartRecentIndex(partType)){
			latestIndex = (latestIndex == 0) ? 0 : 1;
		}
		return latestIndex;
	}

	public static Integer getPartImage(TDressPart partType, int index, Context context) {
		// The resource name is the part prefix followed by the index; for example HAT with index 2
		// gives hat_2. A part with no prefix case gets just the number.
		String resName = getPrefix(partType)+Integer.toString(index);
		return ImageService.getImageThumbId(context, resName);
	}

	private static String getPrefix(TDressPart partType) {
		String prefix = "";
		switch (partType) {
		case GLASSES:
			prefix = "glass_";
			break;
		case SOCKS:
			prefix = "sock_";
			break;
		case HAT:
			prefix = "hat_";
			break;
		case SHIRT:
			prefix = "clt_";
			break;
		case TIE:
			prefix = "acc_";
			break;
		case MUS:
			prefix = "mus_";
			break;
		}
		return prefix;
	}
	
	private int getPartWidth(TDressPart partType,int shelfWidth,int partHeight) {
		switch (partType) {
		case GLASSES:
			return shelfWidth*85/100;
		case SOCKS:
			return shelfWidth*92/100;
		case HAT:
		case SHIRT:
			// Hat and shirt both size from hat_0's proportions at 85% of the free slot height,
			// capped at 80% of the shelf width, which is 174 px for a 218 px shelf. The other
			// parts use fixed fractions of the shelf width.
			int hatHeight = partHeight*85/100;
			int probWidth = ImageService.getScalledWidth(m_context, R.drawable.hat_0,hatHeight);
			return Math.min(probWidth, 8*shelfWidth/10);
		case TIE:
			return shelfWidth*60/100;
		case MUS:
			return shelfWidth*60/100;
		default:
				break;
		}
		return 0;
	}
	

	private void addBackButton(RelativeLayout mainLayout) {
		int w,h;
		w = getButtonWidth();
		int sideMargin = getSideMargin();
		h = sideMargin;
		// The bottom margin is the larger of the side margin and 1.1 times the banner height, so
		// the button stays above the banner.
		h = Math.max(h, m_adsMediator.getBannerHeight()*11/10);
		ImageView image = ImageService.addImageWithWidthToLayout(
				R.drawable.back,
				w,
				mainLayout,
				sideMargin,
				0,
				0,
				h,
				RelativeLayout.ALIGN_PARENT_BOTTOM,
				null);
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_examAudioPlayer.playClickExit();
				// This class is passed as the ad listener, so the dialog closes through onClose.
				m_adsMediator.randomlyLoadFullPageAd(MonkeyDressActivity.this,40);
			}
		});
	}

	/*
	 * Sound
	 */

	private void playHappyMonkeySoundEffect() {
		
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
            	// The random value starts at 1, so one is subtracted to index the sound array.
            	// Playback waits 300 ms.
            	int rand = RandomService.rand(1,m_monkeySounds.length);
            	m_examAudioPlayer.playRawAudioFile(m_monkeySounds[rand-1]);
            }
        }, 300);		
	}
	
	private void playSadMonkeySoundEffect() {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
            	m_examAudioPlayer.playRawAudioFile(R.raw.unwear_1);
            }
        }, 300);
	}

	
	/*
	 * Preference functions
	 */

	public void increaseDressPartIndex(TDressPart partType){
		// Raises the stored latest index by one, up to 10; an unset value reads as 1, so the first
		// call stores 2.
		int latestIndex = getDressPartLatestIndex(partType);
		if(latestIndex < 10){
			SharedPreferences savedData = m_context.getSharedPreferences(MonkeyDressActivity.PREFERENCES,
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor preferencesEditor = savedData.edit();
			String partIndexSettingName = getDressPartLatestIndexSettingString(partType);
			preferencesEditor.putInt(partIndexSettingName, latestIndex+1);
			preferencesEditor.commit();
		}
	}
	
	public int getDressPartRecentIndex(TDressPart partType){
		SharedPreferences savedData = m_context.getSharedPreferences(MonkeyDressActivity.PREFERENCES,
				Activity.MODE_PRIVATE);
		
		String partRecentIndexSettingName = getDressPartRecentIndexSettingString(partType);
		
		// An unset value reads as 0, meaning no part is worn.
		return savedData.getInt(partRecentIndexSettingName,0); 
	}
	
	public void setDressPartRecentIndex(TDressPart partType,int recentPartIndex){

		SharedPreferences savedData = m_context.getSharedPreferences(MonkeyDressActivity.PREFERENCES,
				Activity.MODE_PRIVATE);
		
		SharedPreferences.Editor preferencesEditor = savedData.edit();
		String partRecentIndexSettingName = getDressPartRecentIndexSettingString(partType);
		preferencesEditor.putInt(partRecentIndexSettingName, recentPartIndex);
		preferencesEditor.commit();
		
		// Any write, including a reset to 0, also marks the part matched and clears the help flag.
		registerDressPartMatched(partType);
	}

	public int getDressPartLatestIndex(TDressPart partType){
		SharedPreferences savedData = m_context.getSharedPreferences(MonkeyDressActivity.PREFERENCES,
				Activity.MODE_PRIVATE);
		
		String partIndexSettingName = getDressPartLatestIndexSettingString(partType);
		
		return savedData.getInt(partIndexSettingName,1); 
	}

	private String getDressPartRecentIndexSettingString(TDressPart partType) {
		// Keys append the enum name, for example dress_recent_indexHAT; renaming a key or an enum
		// constant loses the values already saved.
		return new String("dress_recent_index"+partType);
	}

	private String getDressPartLatestIndexSettingString(TDressPart partType) {
		return new String("dress_latest_index"+partType);
	}
	
	
	private void registerDressHelpNeeded(boolean dressHelpNeed){
		SharedPreferences savedData = m_context.getSharedPreferences(MonkeyDressActivity.PREFERENCES,
				Activity.MODE_PRIVATE);
		
		SharedPreferences.Editor preferencesEditor = savedData.edit();
		String helpNeededSettingName = getDressHelpNeedSettingString();
		preferencesEditor.putBoolean(helpNeededSettingName, dressHelpNeed);
		preferencesEditor.commit();
	}
	
	private boolean isDressHelpNeeded(){
		SharedPreferences savedData = m_context.getSharedPreferences(MonkeyDressActivity.PREFERENCES,
				Activity.MODE_PRIVATE);
		
		String helpNeededSettingName = getDressHelpNeedSettingString();
		
		return savedData.getBoolean(helpNeededSettingName,true); 
	}
	
	private void registerDressPartMatched(TDressPart partType){
		// Clears the help flag first, so the pointer help is skipped on later starts once any part
		// has been matched.
		registerDressHelpNeeded(false);//at this point at least one part is matched 
		SharedPreferences savedData = m_context.getSharedPreferences(MonkeyDressActivity.PREFERENCES,
				Activity.MODE_PRIVATE);
		
		SharedPreferences.Editor preferencesEditor = savedData.edit();
		String partIndexMatchedSettingName = getDressPartMatchedSettingString(partType);
		preferencesEditor.putBoolean(partIndexMatchedSettingName, true);
		preferencesEditor.commit();
	}
	
	private boolean isDressPartMatched(TDressPart partType){
		SharedPreferences savedData = m_context.getSharedPreferences(MonkeyDressActivity.PREFERENCES,
				Activity.MODE_PRIVATE);
		
		String partIndexMatchedSettingName = getDressPartMatchedSettingString(partType);
		
		// Stays false until registerDressPartMatched runs for the part; nothing shown here sets it
		// back.
		return savedData.getBoolean(partIndexMatchedSettingName,false); 
	}

	private String getDressHelpNeedSettingString() {
		return new String("dress_help_need");
	}

	private String getDressPartMatchedSettingString(TDressPart partType) {
		// The key is used exactly as written here, its space included; changing it loses the flags
		// already saved.
		return new String("dress_part_ "+partType+"_matched");
	}

	
	
}
