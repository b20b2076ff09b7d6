/*
 * Runs a drag-and-drop dressing game inside a full-screen dialog. Two shelf columns hold items for
 * six clothing parts, and the player drags them onto matching placeholders on a princess figure in
 * the middle of the screen. Both shelf drags and placeholder drags go through startDrag, which
 * records the dragged view and some flags in shared fields. The drop listeners read those fields
 * to decide between a correct drop, a thrown-away item, keeping a worn part or removing it.
 * SharedPreferences keep, for each part, the newest unlocked item, the item being worn and whether
 * the part was ever set, plus one flag for the first-time pointer hint.
 */
package com.obdavik.tech.princess_activities.lib;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.SharedPreferences;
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
import com.obdavik.tech.princess_activities.R;

import java.util.HashMap;

/**
 * Not an Activity subclass: it uses the host Activity as a context and builds its whole page into
 * its own Dialog, with one instance holding the drag state for one page.
 */
public class PrincessDressActivity {

	/**
	 * Only CROWN, GLASSES, TROSERS, HAIR_WRAP, SHIRT and SHOES get a shelf, a placeholder and a
	 * name prefix here; the other constants map to an empty prefix and a width of 0.
	 */
	public enum TDressPart {
		CROWN,
		GLASSES,
		TROSERS,
		HAIR_WRAP,
		SHIRT,
		SHOES,
		HAT,
		MUS,
		TIE,
		SOCKS,
	};
	
	private Activity m_context;
	private int m_displayWidth;
	private int m_displayHeight;
	/**
	 * The view being dragged, set by startDrag and read by every drop listener; it stays set after
	 * the drop until the next drag replaces it.
	 */
	private ImageView m_currentDragImage;
	private AdsMediator m_adsMediator;
	private Dialog m_dialog;
	private RelativeLayout m_activityMainLayout;
	private OnActivityFinishListener m_activityFinishListener;
	
	/**
	 * Target of a shelf drag, looked up in m_partsPlaceHolders on touch and set to null after each
	 * drop on a princess view; placeholder drags never change it.
	 */
	protected ImageView m_dragCorrectPlaceHolder;
	protected TDressPart m_draggedImagePartType;
	/**
	 * Background given to the dragged view when its drag starts: 0 for a shelf item, so its slot
	 * looks empty, or the part's default image for a placeholder.
	 */
	protected Integer m_draggedImageResetResourceId;
	/**
	 * Chooses the drop branch: true for an item lifted from a shelf, false for a worn part dragged
	 * off the princess.
	 */
	protected boolean m_isShelfImageDragged;
	private CExamAudioPlayer m_examAudioPlayer;
	/**
	 * Filled by addPrincess for the six placed parts; the shelf touch handler, the part help and
	 * the pointer hint all look targets up here.
	 */
	private HashMap<TDressPart, ImageView> m_partsPlaceHolders;
	private int m_crownGlobalTopMargin;
	private AnalyticsLogger m_analyticsLogger;
	/**
	 * Misses per part in this session; addPartImage seeds each placed part with 0, so the drop
	 * listener can read and increment the value without a null.
	 */
	private HashMap<TDressPart, Integer> m_partsIncorrectDrops;
	/**
	 * Session totals, reported when the back button's full-page ad opens.
	 */
	private int m_correctDrops = 0;
	private int m_startedDrags = 0;
	
	/**
	 * Voice clips for a correct drop; playGirlSoundEffect picks one at random.
	 */
	private Integer [] m_girlSounds = {
			R.raw.aha_1,
			R.raw.female_mm,
			R.raw.female_voice_aha_2,
			R.raw.female_voice_aha_3,
			R.raw.female_voice_hm_1,
			R.raw.female_voice_mm_hmm,
			R.raw.female_voice_woohoo1,
			R.raw.female_voice_woohoo_2,
			R.raw.female_voice_woohoo_3,
			R.raw.female_voice_wow_1,
			R.raw.female_voice_wow_2,
			R.raw.female_voice_wow_3,
			R.raw.female_voice_ye_1,
			R.raw.female_voice_ye_2,
			R.raw.female_voice_ye_3,
			R.raw.female_voicemm_2
	};
	
	/**
	 * Only gathers services and the screen size; no view exists until StartActivity runs.
	 */
	public PrincessDressActivity(Activity context, OnActivityFinishListener activityFinishListener)
	{
		m_context = context;
		m_activityFinishListener = activityFinishListener;
		
		DisplayService displayService = new DisplayService(m_context);
		m_displayWidth = displayService.getWidth();
		m_displayHeight = displayService.getHeight();
		m_examAudioPlayer = new CExamAudioPlayer(m_context, null);
		m_analyticsLogger = new AnalyticsLogger(m_context);
		m_adsMediator = AdsMediator.getInstance(context);
	}

	public void StartActivity() {

		// The dialog gets a transparent window dimmed behind at 0.2 and ignores touches outside
		// it; its only added content is one RelativeLayout the size of the display, which loadPage
		// fills after the dialog is shown.
		m_dialog = new Dialog(m_context,
				R.style.NoTitleDialog);
		ViewService.SetFullPage(m_dialog);
		m_dialog.setContentView(R.layout.feedback_page);
		m_activityMainLayout = new RelativeLayout(m_context);
		m_activityMainLayout.setBackgroundResource(R.drawable.sec_bg);
		ViewGroup.LayoutParams mainParams = new ViewGroup.LayoutParams(
				m_displayWidth, m_displayHeight);
		WindowManager.LayoutParams lp = m_dialog.getWindow().getAttributes();
		lp.dimAmount = 0.2f;
		m_dialog.getWindow().setAttributes(lp);
		m_dialog.setCanceledOnTouchOutside(false);
		m_dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		m_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		m_dialog.addContentView(m_activityMainLayout, mainParams);

		ViewService.SafeShow(m_dialog);
		m_analyticsLogger.logEvent("panda_activity", "action", "started");
		
		loadPage(m_activityMainLayout);
	}
	
	
	private void playGirlSoundEffect()
	{
		new Handler().postDelayed(new Runnable() {
			

			@Override
			public void run() {
						// The random id is treated as one-based, so one is subtracted to index the
						// array; the clip plays 300 ms after the drop.
						int soundRandId = RandomService.rand(1, m_girlSounds.length);
						m_examAudioPlayer.playRawAudioFile(m_girlSounds[soundRandId - 1]);
			}
			}, 300);
		
		
	}

	/**
	 * Order matters: addPrincess must run before addPointerHelp, because the hint reads
	 * m_partsPlaceHolders and m_crownGlobalTopMargin.
	 */
	private void loadPage(RelativeLayout container) {
		
		addShelves(container);
		addPrincess(container);
		addBackButton(container);
		m_adsMediator.createBanner(container, true);
		
		// The hint flag stays true until any part's worn index is first written, so until then
		// every opening of the page shows the moving pointer.
		if (isPointerHelpNeeded())
			addPointerHelp();
		
		
	}

	private void addPointerHelp() {
		new Handler().postDelayed(new Runnable() {
			

			@Override
			public void run() {
				// On a 1280x768 screen the pointer is 80 wide with an offset of 64; it starts at
				// 109 + 43 - 64 = 88 across and 530 / 6 = 88 down, the middle of the top third of
				// the left column, which is the crown shelf.
				final int pointerWidth = m_displayWidth * 80 / 1280;
				int pointerOffset = pointerWidth * 8 / 10;
				Point startingPoint = new Point(getShelfWidth()/2 + getShelfSideMargin() - pointerOffset, 
						getShelvesHeigh()/6);
				
				ImageView place = m_partsPlaceHolders.get(TDressPart.CROWN);
				
				// m_crownGlobalTopMargin is the crown's screen top, because the crown sits at y 0 of
				// the princess layout.
				Point dropPoint = new Point(m_displayWidth / 2 -  pointerOffset,
						+ m_crownGlobalTopMargin + place.getLayoutParams().height * 3 / 4);
				
				new GeneralServices(m_context).AddHelpPointer(m_activityMainLayout, pointerWidth, 
						startingPoint , dropPoint, 1500, 1000, 1);
			}
			}, 1000);
		
	}

	/**
	 * These three helpers must give the same values as the inline sizes in addShelves, or the
	 * pointer would start away from the crown shelf.
	 */
	private int getShelvesHeigh() {
		return m_displayHeight * 530 / 768;
	}

	private int getShelfSideMargin() {
		return getShelfWidth() / 5;
	}

	private int getShelfWidth() {
		return m_displayWidth * 218 / 1280;
	}


	private boolean isPointerHelpNeeded() {
		
		return isDressHelpNeeded();
	}


	private void addPrincess(RelativeLayout container) {
		
		m_partsPlaceHolders = new HashMap<TDressPart, ImageView>();
		m_partsIncorrectDrops = new HashMap<PrincessDressActivity.TDressPart, Integer>();
		
		// The princess is 273/1280 of the screen width and the crown 186/273 of the princess; this
		// first crown width is used only to measure how much height to reserve for the crown.
		int princessWidth = m_displayWidth * 273 / 1280;
		int crownWidth = princessWidth * 186 / 273;
		
		// Only 92% of the crown's scaled height is reserved above the body.
		int crownHeight = ImageService.getScalledHeight(m_context, R.drawable.crn_0, crownWidth) * 92 /100;
		int principessHeight = ImageService.getScalledHeight(m_context, R.drawable.full_princess, princessWidth);
		
		int fullHeight = crownHeight + principessHeight;
		
		// shrink the princess to fit above the banner
		int maxHeight = m_displayHeight - m_adsMediator.getBannerHeight();
		// With a 90-pixel banner on a 768-high screen, maxHeight is 678; a fullHeight of 800
		// scales the width 273 down to 231 and both heights by the same 678/800, so the figure
		// keeps its proportions.
		if (fullHeight > maxHeight)
		{
			princessWidth = princessWidth * maxHeight / fullHeight;
			
			crownHeight = crownHeight * maxHeight / fullHeight;
			principessHeight = principessHeight * maxHeight / fullHeight;
			fullHeight = maxHeight;
		}
		
		// full princess layout
		RelativeLayout principessLayout = new RelativeLayout(m_context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(princessWidth, fullHeight);
		// Five sixths of the spare height above the banner goes above the figure and one sixth
		// below it; 30 spare pixels give a top margin of 25. A figure that was shrunk has no spare
		// height, so its margin is 0.
		int principessTopMargin = Math.max(0, (m_displayHeight - fullHeight - m_adsMediator.getBannerHeight()) * 5 / 6);
		layoutParams.setMargins((m_displayWidth - princessWidth)/2, principessTopMargin,
				0, 0);
		container.addView(principessLayout,
				layoutParams);
		
		// add princess body
		ImageService.addImageWithWidthToLayout(R.drawable.full_princess, princessWidth, 
				principessLayout, 0, 0, 0, 0, RelativeLayout.ALIGN_PARENT_BOTTOM, null);
		
		
		// add princess shoes place holder
		int shoeWidth = princessWidth * 127 / 273 ;
		// The shoes sit on the bottom edge of the princess layout.
		int shoeTopMargin = 
				fullHeight - ImageService.getScalledHeight(m_context, R.drawable.sho_0, shoeWidth);
		// Parts are added back to front: later placeholders are drawn over earlier ones, so the
		// glasses lie above the hair wrap, the shirt and the trousers.
		addPartImage(TDressPart.SHOES, shoeWidth, shoeTopMargin, 
				princessWidth, principessLayout);
		
		// trousers
		int trousersWidth = princessWidth * 125 / 273;
		// Body-relative tops are fractions of the body height in 500ths, offset by the crown
		// space; a 500-high body under 100 pixels of crown puts the trousers at 100 + 313 = 413.
		int trousersTopMargin = crownHeight + principessHeight * 313 / 500;

		addPartImage(TDressPart.TROSERS, trousersWidth, 
				trousersTopMargin, princessWidth, principessLayout);
		
		// add princess shirt place holder
		int shirtWidth = princessWidth * 235 / 273;
		int shirtTopMargin = crownHeight + principessHeight * 200 / 500;

		addPartImage(TDressPart.SHIRT, shirtWidth, shirtTopMargin, 
				princessWidth, principessLayout);
		
		// hair single wrap
		int wrapWidth = princessWidth * 84 / 273;
		int wrapTopMargin = crownHeight + principessHeight * 35 / 500;
		// The wrap is not centred: it sits a quarter of its own width from the left edge, 21 for a
		// width of 84.
		addPartImage(TDressPart.HAIR_WRAP, wrapWidth, wrapTopMargin, 
				princessWidth, principessLayout, wrapWidth / 4);
		
		// crown place holder
		crownWidth = princessWidth * 186 / 273;
		addPartImage(TDressPart.CROWN, crownWidth, 0, 
				princessWidth, principessLayout);
		
		
		m_crownGlobalTopMargin = principessTopMargin;
		
		// glasses place holder
		int glassWidth = princessWidth * 142 / 273;
		
		int glassTopMargin = crownHeight + principessHeight * 93 / 500;
		addPartImage(TDressPart.GLASSES, glassWidth, glassTopMargin, 
				princessWidth, principessLayout);
		
		// Drops that reach the figure's own layout count as a miss for a shelf item and remove a
		// worn part.
		principessLayout.setOnDragListener(ImageDropListener(principessLayout));

		
	}

	
	
	/**
	 * The part is centred. A width of 127 on a princess 273 wide gives a left margin of 73.
	 */
	private void addPartImage(TDressPart part, int imageWidth , int topMargin, int princessWidth,
			RelativeLayout principessLayout) {
		
		addPartImage(part, imageWidth , topMargin, princessWidth,
				principessLayout, (princessWidth - imageWidth) / 2);
	}
	
	/**
	 * Gives what an empty placeholder shows: a fixed shirt drawable, the wrap's index-0 image, or
	 * 0, which clears the background, for every other part.
	 */
	private Integer getPartDefaultImage(TDressPart part)
	{
		if (part == TDressPart.SHIRT)
			return R.drawable.sht_11;
		if (part == TDressPart.HAIR_WRAP)
		{
			return getPartImage(TDressPart.HAIR_WRAP, 0, m_context);
		}
			
		return 0;
	}
	
	private void addPartImage(final TDressPart part, int imageWidth , int topMargin, int princessWidth,
			RelativeLayout principessLayout, int leftMargin) {
		
		
		// The stored worn index picks the placeholder's image, with 0 giving the part's index-0
		// image.
		int partIndex = getDressPartRecentIndex(part);
		final ImageView partPlaceHolder = ImageService.addImageWithWidthToLayout(
				getPartImage(part, partIndex, m_context), imageWidth, 
				principessLayout,
				leftMargin, topMargin, 0, 0, -1, null);
		
		// A recent index of 0 means nothing is worn, so the placeholder shows the part's default
		// image; 0 there means none. A worn part carries its resource tag, as after a correct drop.
		if (partIndex == 0)
			partPlaceHolder.setBackgroundResource(getPartDefaultImage(part));
		else
			partPlaceHolder.setTag(R.string.imageResIdKey, getPartImage(part, partIndex, m_context));
		
		// Touching any placeholder, even an empty one, starts a drag of it; the placeholder falls
		// back to its default image while the drag runs.
		partPlaceHolder.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				m_isShelfImageDragged = false;
				m_draggedImageResetResourceId = getPartDefaultImage(part);
				m_draggedImagePartType = part;
				startDrag(partPlaceHolder);
				
				return true;
			}
				});
		
		// The same six parts are offered on the shelves, so every part a shelf drag can carry has
		// a map entry here.
		m_partsPlaceHolders.put(part, partPlaceHolder);
		m_partsIncorrectDrops.put(part, 0);
		
		partPlaceHolder.setOnDragListener(
				ImageDropListener(partPlaceHolder));
		
	}

	/**
	 * Two columns of three shelves sit at the top of the page, inside a centred strip inset by
	 * sideMargin on each side; on a 1280-wide screen each shelf is 218 wide and the strip is 1194.
	 */
	private void addShelves(RelativeLayout container) {
		int shelfWidth = m_displayWidth * 218 / 1280;
		int sideMargin = shelfWidth / 5;
		int shelfHeight = m_displayHeight * 530 / 768;
		
		// shelves container
		RelativeLayout shelves = new RelativeLayout(m_context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(m_displayWidth - 2 * sideMargin, shelfHeight);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		container.addView(shelves, layoutParams);
		
		// left shelf
		LinearLayout leftShelf = new LinearLayout(m_context);
		shelves.addView(leftShelf, new RelativeLayout.LayoutParams(shelfWidth, shelfHeight));
		leftShelf.setOrientation(LinearLayout.VERTICAL);
		
		TDressPart [] partsLeft = {TDressPart.CROWN, TDressPart.GLASSES, TDressPart.TROSERS};
		for (int i = 0; i < partsLeft.length; i++)
		{
			addShelf(partsLeft[i], leftShelf);
		}

		//right shelf
		layoutParams = new RelativeLayout.LayoutParams(shelfWidth, shelfHeight);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		LinearLayout rightShelf = new LinearLayout(m_context);
		shelves.addView(rightShelf, layoutParams);
		rightShelf.setOrientation(LinearLayout.VERTICAL);
		
		TDressPart [] partsRight = {TDressPart.SHOES, TDressPart.HAIR_WRAP, TDressPart.SHIRT};
		for (int i = 0; i < partsRight.length; i++)
		{
			addShelf(partsRight[i], rightShelf);
		}
		
		// Every layer of the page gets a drop listener, so a drop anywhere ends the drag with a
		// decision; the root gets null, which throwDraggedImage treats as screen position 0,0.
		shelves.setOnDragListener(ImageDropListener(shelves));
		leftShelf.setOnDragListener(ImageDropListener(leftShelf));
		rightShelf.setOnDragListener(ImageDropListener(rightShelf));
		container.setOnDragListener(ImageDropListener(null));
	}

	private void addShelf(final TDressPart partType, LinearLayout parent) {
		// Each shelf takes a third of its column's height; the board image sits at its bottom and
		// the item stands above the board.
		int width = parent.getLayoutParams().width;
		int height = parent.getLayoutParams().height / 3;
		
		// part shelf
		RelativeLayout shelf = new RelativeLayout(m_context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
		parent.addView(shelf, layoutParams);
		
		// shelf image
		int shelfImageHeight = ImageService.getScalledHeight(m_context, R.drawable.activity_shelf, width);
		ImageService.addImageWithWidthToLayout(
				R.drawable.activity_shelf, width, 
				shelf, 0, 0, 0, 0, RelativeLayout.ALIGN_PARENT_BOTTOM, null);
		
		
		// part image
		int partWidth = getPartWidth(partType, width, height - shelfImageHeight);
		// The extra fifteenth of the board height lifts the item just clear of the board: 4 pixels
		// above a 60-pixel board, so a bottom margin of 64.
		int partMarginBottom = shelfImageHeight + shelfImageHeight/15;
		final int imageIndex = getPartShelfImageIndex(partType);
		Integer imageResourceId = getPartImage(partType, imageIndex, m_context); 
		final ImageView image = ImageService.addImageWithWidthToLayout(
				imageResourceId, partWidth, 
				shelf, (width - partWidth)/2, 0, 0, partMarginBottom, RelativeLayout.ALIGN_PARENT_BOTTOM, null);
		// The resource tag tells the drop handlers which picture is being carried, and the index
		// tag tells setShelfNextImage where the cycle stands.
		image.setTag(R.string.imageResIdKey, imageResourceId);
		image.setTag(R.string.imageIndexKey, imageIndex);
		
		int latestIndex = getDressPartLatestIndex(partType);
		// With the default latest index of 1 every shelf item can be dragged; only a stored 0
		// leaves the item fixed.
		if (latestIndex > 0)
		{
			image.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					m_analyticsLogger.logEvent("panda_activity", "start_drag", partType.name());
					m_startedDrags ++;
					// These fields must be set before startDrag, which reads the reset resource,
					// and before any drop listener reads them.
					m_draggedImagePartType = partType;
					m_dragCorrectPlaceHolder = m_partsPlaceHolders.get(partType);
					m_isShelfImageDragged = true;
					m_draggedImageResetResourceId = 0;
					startDrag(image);
					
					return true;
				}
					});
			image.setOnDragListener(ShelfDropListener(image));
		}
		
		
		shelf.setOnDragListener(ImageDropListener(shelf));
		
	}

	/**
	 * The view itself is the drag's local state; its background is replaced only after the drag
	 * has started.
	 */
	private void startDrag(ImageView sender) {
		
		sender.startDrag(ClipData.newPlainText("", ""), 
				new View.DragShadowBuilder(sender), sender, 0);
		
		sender.setBackgroundResource(m_draggedImageResetResourceId);
		m_currentDragImage = sender;
	}

	
	/**
	 * Handles drops onto a shelf item, which take this path instead of the shelf's own listener.
	 */
	private View.OnDragListener ShelfDropListener(final ImageView shelfImage) {
		return new View.OnDragListener() {
		    @Override
		    public boolean onDrag(View v, DragEvent event) {
		    	
		        switch (event.getAction()) {
		            case DragEvent.ACTION_DRAG_ENTERED:
		                break;
		                
		            case DragEvent.ACTION_DROP:
		            	// An item dropped back on itself gets its picture back from its tag, since
		            	// startDrag cleared its background.
		            	if (shelfImage == m_currentDragImage)
		    			{
		            		m_currentDragImage.setBackgroundResource ((Integer)m_currentDragImage.getTag(R.string.imageResIdKey));
		            		return true;
		    			}

		            	
		            	m_analyticsLogger.logEvent("panda_activity", "shelf_image", "change");
		            	// Any other drop throws the dragged picture away from the point where it
		            	// was released over this shelf item.
		            	throwDraggedImage(event, shelfImage);
		            	// Placeholders never carry an index tag, so a worn part thrown onto a
		            	// shelf item does not advance that shelf; it is removed instead.
		            	if (m_currentDragImage.getTag(R.string.imageIndexKey) != null)
		            	setShelfNextImage();
		            	else
		            	{
		            		m_currentDragImage.setTag(R.string.imageResIdKey, 0);
		            		setDressPartRecentIndex(m_draggedImagePartType, 0);
		            	}
		            	
		                break;
		            default:
		                break;
		        }
		        return true;
		    }
		};
	}
	
	
	
	
	
	/**
	 * Decides every drop that does not land on a shelf item: for a shelf drag only the part's own
	 * placeholder is correct, and for a placeholder drag only the same placeholder keeps the part.
	 */
	private View.OnDragListener ImageDropListener(final View itemInside) {
		return new View.OnDragListener() {
		    @Override
		    public boolean onDrag(View v, DragEvent event) {
		        switch (event.getAction()) {
		        	//when the object is inside
		            case DragEvent.ACTION_DRAG_ENTERED:
		                break;
		                
		                //when the object is dropped
		            case DragEvent.ACTION_DROP:
		            	
		            	if (m_isShelfImageDragged)
		            	{
		            		if (itemInside == m_dragCorrectPlaceHolder)
		            		{
		            			Log.i("", "correct drop");
		            			m_correctDrops ++;
		            			playGirlSoundEffect();
		            			m_analyticsLogger.logEvent("panda_activity", "shelf_image", "correct_drop");
		            			// update part image to the correct drop
		            			itemInside.setBackgroundResource((Integer)m_currentDragImage.getTag(R.string.imageResIdKey));
		            			itemInside.setTag(R.string.imageResIdKey, m_currentDragImage.getTag(R.string.imageResIdKey));

		            			// The shelf item's index becomes the worn index, which also marks
		            			// the part matched and turns off the pointer hint.
		            			setDressPartRecentIndex(m_draggedImagePartType, (Integer)m_currentDragImage.getTag(R.string.imageIndexKey));
		            			
		            		}
		            		else
		            		{
		            			Log.i("", "incorrect drop");
		            			m_analyticsLogger.logEvent("panda_activity", "shelf_image", "incorrect_drop");
		            			// Every part a shelf drag can carry was seeded with 0 by
		            			// addPartImage, so this read finds a count.
		            			m_partsIncorrectDrops.put(m_draggedImagePartType,
		            					m_partsIncorrectDrops.get(m_draggedImagePartType) + 1);
		            			
		            			throwDraggedImage(event, itemInside);
		            			// addPartHelp runs before setShelfNextImage below, so it still
		            			// reads the dropped item's resource from the shelf view.
		            			if (isPartHelpNeeded(m_draggedImagePartType))
		            			{
		            				addPartHelp();
		            			}
		            			
		            			
		            		}
		            		
		            		// Hit or miss, the shelf item then shows the next picture in its
		            		// cycle, because the dragged one was either worn or thrown.
		            		m_dragCorrectPlaceHolder = null;
		            		setShelfNextImage();
		            		
		            	}
		            	else
		            	{
		            		// check if leave the same part; an empty place (tag 0) keeps its outline
		            		if ((itemInside == m_currentDragImage)
		            			&& m_currentDragImage.getTag(R.string.imageResIdKey) != null
		            			&& (Integer)m_currentDragImage.getTag(R.string.imageResIdKey) != 0)
		            		{
		            			// Dropped back on its own placeholder, the part is shown again,
		            			// undoing the default image set by startDrag.
		            			Log.i("", "part drop - leave");
		            			m_analyticsLogger.logEvent("panda_activity", "selected_part", "leave");
		            			itemInside.setBackgroundResource((Integer)m_currentDragImage.getTag(R.string.imageResIdKey));
		            			itemInside.setTag(R.string.imageResIdKey, m_currentDragImage.getTag(R.string.imageResIdKey));
		            		}
		            		else
		            		{// remove part
		            			// Anywhere else the part is thrown off: the placeholder already
		            			// shows its default image from startDrag, so only its tag and
		            			// stored index change. An empty placeholder throws nothing but
		            			// still writes index 0, which marks the part matched.
		            			throwDraggedImage(event, itemInside);
		            			m_analyticsLogger.logEvent("panda_activity", "selected_part", "remove");
		            			m_currentDragImage.setTag(R.string.imageResIdKey, 0);
		            			setDressPartRecentIndex(m_draggedImagePartType, 0);
		            		}
		            			
		            	}
		            	
		            	break;
		            default:
		                break;
		        }
		        return true;
		    }
			// The dragged image is flashed on the correct placeholder, then after 1200 ms the
			// placeholder shows the part's default image again.
			private void addPartHelp() {
				final ImageView correctDrop = m_partsPlaceHolders.get(m_draggedImagePartType);
				final Integer defaultImage = getPartDefaultImage(m_draggedImagePartType);
				correctDrop.setBackgroundResource((Integer)m_currentDragImage.getTag(R.string.imageResIdKey));
				// Tag 0 marks the placeholder as empty, so dragging it during the flash neither
				// throws nor keeps the flashed picture.
				correctDrop.setTag(R.string.imageResIdKey, 0);
				AnimationService.fade(correctDrop, 0.f, 1.f, 300, 4, 0);
				
				
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						correctDrop.setBackgroundResource(defaultImage);
			
					}
					}, 1200);
			}
		};
	}
	
	/**
	 * Help appears from the third miss onward, on every miss, until the part has ever been set;
	 * counts 1 and 2 give nothing, while 3 and 4 both flash the placeholder.
	 */
	protected boolean isPartHelpNeeded(TDressPart partType) {
		
		return !isDressPartMatched(partType) &&
				m_partsIncorrectDrops.get(partType) >= 3;
	}

	private void throwDraggedImage(DragEvent event,
			View containerPart) {
		
		// There is nothing to throw when no drag has started or the dragged view has no resource
		// tag, or the tag 0 of a placeholder that holds no part.
		if (m_currentDragImage == null || m_currentDragImage.getTag(R.string.imageResIdKey) == null
				|| (Integer)m_currentDragImage.getTag(R.string.imageResIdKey) == 0)
			return;
		
		// containerPart is the view the listener sits on, and the drop point is relative to it, so
		// its screen position is added; null leaves the offset at 0,0.
		int [] location = {0 , 0};
		if (containerPart != null)
			containerPart.getLocationOnScreen(location);
		int resId = ((Integer)m_currentDragImage.getTag(R.string.imageResIdKey)).intValue();
		int imageWidth = m_currentDragImage.getWidth();
		int imageHeight = ImageService.getScalledHeight(m_context, resId, imageWidth);
		// A drop at 40,30 on a view at 100,200 with a 60x60 picture gives margins of 110 and 200,
		// centring the copy on the drop point inside the full-screen main layout.
		int leftMargin = (int)(event.getX() - m_currentDragImage.getWidth() / 2 + location[0]);
		int topMargin = (int)(event.getY() 
				- m_currentDragImage.getHeight() / 2 + location[1]);
		
		int rightMargin = m_displayWidth - (leftMargin + imageWidth);
		int buttomMargin = m_displayHeight - (topMargin + imageHeight);
		ImageView throwImage = ImageService.addImageWithWidthToLayout(resId, 
				m_currentDragImage.getWidth(), 
				m_activityMainLayout, leftMargin, 
				topMargin, rightMargin, buttomMargin, -1, null);
		
		throwImage(throwImage);
		
		
	}

	

	/**
	 * Slides the view down by the full display height over 2 s and removes it once that time has
	 * passed, so each throw leaves no view behind.
	 */
	protected void throwImage(final View image) {
		ObjectAnimator animation = ObjectAnimator.ofFloat(image, "translationY", 0f, m_displayHeight);
		animation.setDuration(2000);

		AnimatorSet bouncer = new AnimatorSet();
		bouncer.play(animation);
		bouncer.start();
		
		new Handler().postDelayed(new Runnable() {
			
			
			@Override
			public void run() {
				MemoryManagement.removeView(image);
	
			}
			}, 2000);
		
	}

	/**
	 * Cycles the dragged shelf item through indexes 1 to latest: with a latest of 3, index 2
	 * becomes 3 and index 3 wraps to 1. m_currentDragImage must be a shelf item, since only those
	 * carry an index tag.
	 */
	private void setShelfNextImage() {
		int latestIndex = getDressPartLatestIndex(m_draggedImagePartType);
		
		int nextImageIndex = (Integer)m_currentDragImage.getTag(R.string.imageIndexKey);
		
		if (nextImageIndex == latestIndex)
			nextImageIndex = 1;
		else
			nextImageIndex ++;
		
		Integer nextImage = getPartImage(m_draggedImagePartType, nextImageIndex, m_context);
		m_currentDragImage.setBackgroundResource(nextImage); 
		m_currentDragImage.setTag(R.string.imageResIdKey, nextImage);
		m_currentDragImage.setTag(R.string.imageIndexKey, nextImageIndex);
	}
	
	/**
	 * Shows the newest item unless it is already worn, in which case the cycle starts at 1: latest
	 * 4 with worn 2 shows 4, and latest 4 with worn 4 shows 1; 0 is returned only when nothing is
	 * unlocked.
	 */
	private Integer getPartShelfImageIndex(TDressPart part)
	{
		int latestIndex = getDressPartLatestIndex(part);
		if (latestIndex == getDressPartRecentIndex(part))
		{
			if (latestIndex == 0)
				return 0;
			else
				return 1;
		}
		else
			return latestIndex;
	}

	/**
	 * Builds the drawable name from the prefix and the index, so CROWN and 3 give crn_3, and asks
	 * ImageService for the id.
	 */
	public static Integer getPartImage(TDressPart part, int index, Context context)
	{
		return ImageService.getImageThumbId(context, getPrefix(part) + Integer.toString(index));
	}
	
	private static String getPrefix(TDressPart part) {
		switch (part) {
		case GLASSES:
			return "sun_";
		case SHOES:
			return "sho_";
		case CROWN:
			return "crn_";
		case SHIRT:
			return "sht_";
		case HAIR_WRAP:
			return "wrp_";
		case TROSERS:
			return "trs_";
		default:
			return "";
		}
	}
	
	/**
	 * Shares of the shelf width: a 218-wide shelf gives a shirt width of 196 and a wrap width of
	 * 87.
	 */
	private int getPartWidth(TDressPart part, int parentWidth, int parentHeight) {
		switch (part) {
		case GLASSES:
			return parentWidth * 55 / 100;
		case SHOES:
			return parentWidth * 55 / 100;
		case CROWN:
			return parentWidth * 60 / 100;
		case SHIRT:
			return parentWidth * 90 / 100;
		case HAIR_WRAP:
			return parentWidth * 40 / 100;
		case TROSERS:
			return parentWidth * 60 / 100;
		default:
			return 0;
		}
	}
	
	
	
	
	private void addBackButton(RelativeLayout container) {
		// Sized from the screen height, 100 wide with a margin of 25 on a 768-high screen; the
		// bottom margin is at least the banner height, so the button sits clear of the banner.
		int backButtonWidth = m_displayHeight * 100 / 768;
		int margin = backButtonWidth / 4;
		int buttomMargin = Math.max(margin, m_adsMediator.getBannerHeight());
		ImageView backButton = ImageService.addImageWithWidthToLayout(R.drawable.back, 
				backButtonWidth, 
				container, margin, 0, 0, buttomMargin,
				RelativeLayout.ALIGN_PARENT_BOTTOM, null);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_examAudioPlayer.playClickExit();

						// Closing is left to the ad listener, whose onClose dismisses the dialog
						// and reports the finish to the host.
						DressingActivityBackListener backLis = new DressingActivityBackListener();
						m_adsMediator.randomlyLoadFullPageAd(backLis, 100);
					}
		});
	}
	
	/**
	 * Unlocks one more item for the part, stopping at 10: a latest index of 1 becomes 2, and 10
	 * stays 10.
	 */
	public void increaseDressPartIndex(TDressPart partType)
	{
		int currentIndex = getDressPartLatestIndex(partType);
		
		if (currentIndex >= 10)
			return;
		
		SharedPreferences.Editor editor = m_context.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE).edit();
		editor.putInt(getDressPartLatestIndexSettingString(partType), currentIndex + 1);
		editor.commit();	
	}
	
	/**
	 * 0, the default, means nothing is worn.
	 */
	public int getDressPartRecentIndex(TDressPart partType)
	{
		SharedPreferences sharedPref = m_context.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
		return sharedPref.getInt(getDressPartRecentIndexSettingString(partType), 0);
	}
	
	/**
	 * Every write, including 0 when a part is removed, also marks the part matched and turns off
	 * the pointer hint.
	 */
	public void setDressPartRecentIndex(TDressPart partType, int index)
	{
		
		SharedPreferences.Editor editor = m_context.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE).edit();
		editor.putInt(getDressPartRecentIndexSettingString(partType), index);
		editor.commit();
		
		registerDressPartMatched(partType);
	}
	
	/**
	 * Keys join fixed text with the enum name, as in dress_latest_indexCROWN, so renaming a
	 * constant or the text would detach saved progress.
	 */
	private String getDressPartLatestIndexSettingString(
			TDressPart partType) {
		return new String("dress_latest_index" + partType);
	}
	
	private String getDressPartRecentIndexSettingString(
			TDressPart partType) {
		return new String("dress_recent_index" + partType);
	}

	/**
	 * Defaults to 1, so each part starts with one item unlocked.
	 */
	public int getDressPartLatestIndex(TDressPart partType)
	{
		SharedPreferences sharedPref = m_context.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
		return sharedPref.getInt(getDressPartLatestIndexSettingString(partType), 1);
	}
	
	private void registerDressHelpNeeded(boolean isNeeded) {
		SharedPreferences.Editor editor = m_context.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE).edit();
		editor.putBoolean(getDressHelpNeedSettingString(), isNeeded);
		editor.commit();
	}

	private boolean isDressHelpNeeded() {
		SharedPreferences sharedPref = m_context.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
		return sharedPref.getBoolean(getDressHelpNeedSettingString(), true);
	}
	
	/**
	 * Setting any part ends the first-time pointer hint for all parts and stops part help for this
	 * part.
	 */
	private void registerDressPartMatched(TDressPart partType) {
		registerDressHelpNeeded(false); // don't need help anymore
		SharedPreferences.Editor editor = m_context.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE).edit();
		editor.putBoolean(getDressPartMatchedSettingString(partType), true);
		editor.commit();
	}

	private boolean isDressPartMatched(TDressPart partType) {
		SharedPreferences sharedPref = m_context.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
		return sharedPref.getBoolean(getDressPartMatchedSettingString(partType), false);
	}
	
	private String getDressHelpNeedSettingString() {
		return new String("dress_help_need");
	}
	
	/**
	 * Gives keys such as "dress_part_ CROWN_matched", space included; the stored keys must match
	 * this text exactly.
	 */
	private String getDressPartMatchedSettingString(TDressPart partType) {
		return new String("dress_part_ " + partType + "_matched");
	}

	/**
	 * All progress keys live in this one private preferences file.
	 */
	private static final String PREFERENCES = "baby_puzzles_2";
	
	
	/**
	 * onOpen reports the session totals; onClose dismisses the dialog and tells the host the
	 * activity is done.
	 */
	private class DressingActivityBackListener implements FullPageAdListener
	{

		@Override
		public void onOpen() {
			m_analyticsLogger.logEvent("panda_activity", "action", "leave");
			m_analyticsLogger.logEvent("panda_activity", "correct_drops_on_leave",  Integer.toString(m_correctDrops));
			m_analyticsLogger.logEvent("panda_activity", "starsed_drags_on_leave",  Integer.toString(m_startedDrags));
		}

		@Override
		public void onClose() {
			ViewService.SafeDismiss(m_dialog);
			m_activityFinishListener.finishActivity();
			
		}
		
	}
	
}
