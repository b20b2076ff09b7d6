/*
 * Shows a full-screen dialog puzzle in which a room background carries shadow outlines at scaled
 * positions, and a three-cell ribbon on the left holds the matching pieces. Show builds the room,
 * then the ribbon, then the back button. Dragging a ribbon piece starts a system drag. A drop
 * listener on each unfixed shadow and on the main layout compares resource tags. A match reveals
 * the piece, drops it from m_ribonImages, refills the ribbon and plays a random star animation and
 * sound. An empty ribbon ends the dialog. Delayed callbacks check m_activityIsActive, which the
 * dismiss listener clears.
 */
package obdavik.smart.tech.baby.puzzles.services;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Pair;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdavik.tech.baby.buzzles.services.R;
import com.obdavik.tech.general.utils.AnalyticsLogger;
import com.obdavik.tech.general.utils.CExamAudioPlayer;
import com.obdavik.tech.general.utils.DisplayService;
import com.obdavik.tech.general.utils.FullPageAdListener;
import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.general.utils.LanguageService;
import com.obdavik.tech.general.utils.MemoryManagement;
import com.obdavik.tech.general.utils.NumberService;
import com.obdavik.tech.general.utils.OnActivityFinishListener;
import com.obdavik.tech.general.utils.RandomService;
import com.obdavik.tech.general.utils.ViewService;
import com.obdavik.tech.monetization.AdsMediator;

import java.util.ArrayList;
import java.util.List;

public class RoomArrangement {
	private RoomObjectsData m_roomData;
	private RoomRibonData m_ribonData;
	protected ImageView m_draggedImage;
	private RelativeLayout m_activityMainLayout;
	private Activity m_context;
	private AdsMediator m_adsMediator;
	private AnalyticsLogger m_analyticsLogger;
	private CExamAudioPlayer m_examAudioPlayer;
	/**
	 * Set false when a drag starts and true once a drop or the first drag-end is handled, so the
	 * ACTION_DRAG_ENDED event that reaches every registered listener restores the hidden piece at
	 * most once.
	 */
	private boolean m_dropCompleted;
	private Dialog m_dialog;
	private int m_displayWidth, m_displayHeight;
	/**
	 * Cleared on dismissal so that the back button and the delayed sound and dismiss runnables do
	 * nothing once the dialog is gone.
	 */
	protected boolean m_activityIsActive;
	private RelativeLayout m_ribonLayout;
	private List<ImageView> m_ribonImages;
	/**
	 * Ribbon cell that receives the first image; it rotates only while there are fewer images than
	 * cells.
	 */
	private int m_startCellFillIndex = 0;
	/**
	 * Index in m_ribonImages shown in the first filled cell; it rotates when the images fill all
	 * cells.
	 */
	private int m_startCellImageIndex = 0;
	private int m_ribonCellsNumber;
	private Integer m_bg, m_back;
	private Integer m_currentImageStarAnimation;
	private Integer m_currentImageStarAnimationFrame;
	private OnActivityFinishListener m_activityFinishListener;
	/**
	 * Room area width cached by CreateRibonObjects so the drag shadow can size a piece as it will
	 * appear on the room.
	 */
	private int m_imageAreaWidth;
	private LanguageService m_languageService;




	public RoomArrangement(Integer i_bg, Integer i_back, RoomObjectsData roomData, RoomRibonData ribonData, Activity context, LanguageService languageService, OnActivityFinishListener activityFinishListener) {
		m_bg=i_bg;
		m_back=i_back;
		m_roomData=roomData;
		m_ribonData=ribonData;
		m_context=context;
		m_languageService=languageService;
		m_activityFinishListener=activityFinishListener;
		m_examAudioPlayer=new CExamAudioPlayer(m_context, m_languageService);
		m_analyticsLogger=new AnalyticsLogger(m_context);
		m_adsMediator=AdsMediator.getInstance(m_context);
        DisplayService displayService = new DisplayService(m_context);
        m_displayWidth=displayService.getWidth();
        m_displayHeight=displayService.getHeight();
	}	

	
	
	/**
	 * Callers must call this once before any drag, because every layout and listener is created
	 * here.
	 */
	public void Show()
	{
		this.m_activityIsActive=true;
		m_dialog = new Dialog(m_context,R.style.NoTitleDialog);
		ViewService.SetFullPage(m_dialog);
		m_dialog.setContentView(R.layout.room_page);
		m_activityMainLayout=new RelativeLayout(m_context);
		m_activityMainLayout.setBackgroundResource(m_bg);
		 ViewGroup.LayoutParams mainLayoutParams= new ViewGroup.LayoutParams(m_displayWidth,m_displayHeight);
		 WindowManager.LayoutParams layoutParams =m_dialog.getWindow().getAttributes();
		 layoutParams.dimAmount=0.20f;
		 m_dialog.getWindow().setAttributes(layoutParams);
		 m_dialog.setCanceledOnTouchOutside(false);
		 m_dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		 m_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		 m_dialog.addContentView(m_activityMainLayout, mainLayoutParams);
		 ViewService.SafeShow(m_dialog);
		 // Any dismissal, whether from the back button, completion or elsewhere, marks the page
		 // inactive and finishes the hosting activity.
		 m_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				m_activityIsActive=false;
				m_activityFinishListener.finishActivity();
			}
		});
		 
		 // The banner is added last, after the room and ribbon sizes are computed from
		 // GetWorkHeight, which subtracts the banner height.
		 AddRoom();		 
		 AddRibon();
		 AddBackButton();
		 m_adsMediator.createBanner(m_activityMainLayout, true);
	}

	private int getButtonSideMargin() {
		return getButtonDimensions()/5;
	}




	/**
	 * Scales a 100px button from a 768px-high reference, e.g. a 1536px display gives 200px with a
	 * 40px side margin.
	 */
	private int getButtonDimensions() {
		return m_displayHeight*100/768;
	}




	private void AddBackButton() {
		int buttonDimensions = getButtonDimensions();
		int buttonSideMargin = getButtonSideMargin();
		int xCord=m_displayWidth-buttonDimensions-buttonSideMargin;
		int yCord=buttonSideMargin;
		ImageView buttonImage =ImageService.addImageWithWidthToLayout(m_back, buttonDimensions, m_activityMainLayout, xCord, yCord, 0, 0, -1, null);
		buttonImage.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (m_activityIsActive)
				{
					m_dialog.dismiss();
				}
				
			}
		});
		
	}


	private void AddRibon() {
		int workHeight=GetWorkHeight();
		int ribonWidth=GetRibonWidth();
		m_ribonLayout=new RelativeLayout(m_context);
		RelativeLayout.LayoutParams ribonParams=new RelativeLayout.LayoutParams(ribonWidth, workHeight);
		m_activityMainLayout.addView(m_ribonLayout,ribonParams);
		m_ribonLayout.setBackgroundResource(m_ribonData.m_bg);
		CreateRibonObjects();
		FillRibon();
		// The top arrow calls MoveObjectsDown and the bottom arrow calls MoveObjectsUp.
		ImageService.addImageWithWidthToLayout(m_ribonData.m_buttonUp, ribonWidth, m_ribonLayout, 0, 0, 0, 0, -1, null).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MoveObjectsDown();
			}
		});
		ImageService.addImageWithWidthToLayout(m_ribonData.m_buttonDown, ribonWidth, m_ribonLayout, 0, 0, 0, 0, RelativeLayout.ALIGN_PARENT_BOTTOM, null).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MoveObjectsUp();
			}
		});
	}




	// Returns the number of ribon cells that got an image.
	private int FillRibon() {
		int imagesNumber=m_ribonImages.size();
		int filledCells=0;
		for (int i=0;i<m_ribonCellsNumber;i++)
		{
			// Walks the cells from m_startCellFillIndex, wrapping; e.g. 5 images, start image 3
			// and start cell 0 put images 3, 4 and 0 into cells 0, 1 and 2.
			int cellIndex=NumberService.mod(m_startCellFillIndex+i, m_ribonCellsNumber);
			RelativeLayout ribonCell=(RelativeLayout) m_ribonLayout.getChildAt(cellIndex);
			ribonCell.removeAllViews();
			// The cell is cleared before this check, so once the images run out the next cell is
			// also emptied. With no images left it returns 0, which the drop handler reads as
			// completion.
			if (filledCells>=imagesNumber) break;
			int imageIndex = NumberService.mod(m_startCellImageIndex + i, imagesNumber);
			ImageView image = m_ribonImages.get(imageIndex);
			AddImageToCell(ribonCell, image);
			filledCells++;
		}
		return filledCells;
	}


	private int GetRibonButtonHeight() {
		int ribonWidth=GetRibonWidth();
		return  ImageService.getScalledHeight(m_context, m_ribonData.m_buttonUp, ribonWidth);
	}


	/**
	 * Keeps the ribbon background's aspect ratio at the full work height.
	 */
	private int GetRibonWidth() {
		int workHeight=GetWorkHeight();
		return ImageService.getScalledWidth(m_context, m_ribonData.m_bg, workHeight);
		
		
	}


	private int GetWorkHeight() {
		return m_displayHeight-m_adsMediator.getBannerHeight();
	}


	private void CreateRibonObjects() {
		int ribonImageWidth=GetRibonWidth()*90/100;
		m_ribonCellsNumber=3;
		// The cells share the height between the two arrow buttons, e.g. work height 700 and
		// button height 50 give cells of 200.
		int cellHeight=(GetWorkHeight()-2*GetRibonButtonHeight())/m_ribonCellsNumber;
		int leftMargin = (GetRibonWidth()-ribonImageWidth)/2;
		for (int i=0;i<m_ribonCellsNumber;i++)
		{
			RelativeLayout ribonCell=new RelativeLayout(m_context);
			RelativeLayout.LayoutParams ribonCellParams=new RelativeLayout.LayoutParams(ribonImageWidth,cellHeight);
			ribonCellParams.topMargin=GetRibonButtonHeight()+i*cellHeight;
			ribonCellParams.leftMargin=leftMargin;
			ribonCell.setLayoutParams(ribonCellParams);
			m_ribonLayout.addView(ribonCell,i);
		}
		m_ribonImages=new ArrayList<ImageView>();
		int imageWidth = ribonImageWidth *85/100;
		int imageHeight=cellHeight*95/100;
		m_imageAreaWidth=GetImagesAreaWidth();
		for (int i=0;i<m_roomData.m_images.length;i++)
		{
			// A fixed piece is already in its place on the room, so it gets no ribbon piece.
			if (IsFixed(i+1)) continue;
			Integer image=m_roomData.m_images[i];
			int roomImageWidth=ImageService.getImageWidthOnBackground(m_context, image, m_roomData.m_bg, m_imageAreaWidth);
			// A ribbon piece is never wider than 85% of the cell width, nor wider than it appears
			// on the room.
			int fittingImageWidth=Math.min(imageWidth, roomImageWidth);
			int fittingImageHeight=ImageService.getScalledHeight(m_context, image, fittingImageWidth);
			int optimizedHeight=Math.min(fittingImageHeight,imageHeight);
			// If the capped width still yields a height above 95% of the cell, the width is
			// recomputed from that height.
			int optimizedImageWidth=GetImageWidth(image,fittingImageWidth,optimizedHeight);
			int finalHeightOfImage=ImageService.getScalledHeight(m_context, image, optimizedImageWidth);
			final ImageView ribonImage=new ImageView(m_context);
			ribonImage.setBackgroundResource(image);
			RelativeLayout.LayoutParams ribonImageParams=new RelativeLayout.LayoutParams(optimizedImageWidth,finalHeightOfImage);
			ribonImageParams.leftMargin=(ribonImageWidth-optimizedImageWidth)/2;
			ribonImageParams.topMargin=(cellHeight-finalHeightOfImage)/2;
			ribonImage.setLayoutParams(ribonImageParams);
			// The tag carries the image resource id; it is what a drop is matched against.
			ribonImage.setTag(image);
			ribonImage.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (ribonImage.getVisibility()!=android.view.View.VISIBLE) return false;
					startDrag(ribonImage);
					return true;
				}


				
			});
			m_ribonImages.add(ribonImage);
		}
		
	}


	



	/**
	 * Returns the given width if its scaled height fits, otherwise the width that gives exactly
	 * optimizedHeight.
	 */
	private int GetImageWidth(Integer image,int fittingImageWidth,	int optimizedHeight) {
		int imageHeight=ImageService.getScalledHeight(m_context, image, fittingImageWidth);
		if (imageHeight<=optimizedHeight) return fittingImageWidth;
		return ImageService.getScalledWidth(m_context, image, optimizedHeight);
	}


	private void MoveObjectsUp() {
		// With at least as many images as cells, the image list scrolls; otherwise the few images
		// shift between cells.
		if (m_ribonImages.size()>=m_ribonCellsNumber)
		m_startCellImageIndex=NumberService.mod(m_startCellImageIndex+1,m_ribonImages.size());
		else m_startCellFillIndex=NumberService.mod(m_startCellFillIndex-1, m_ribonCellsNumber);
		FillRibon();
	}

	

	private void AddImageToCell(RelativeLayout ribonCell, ImageView image) {
		// An Android view can have only one parent, so the piece is detached from its old cell
		// first.
		if (image.getParent()!=null) ((ViewGroup)image.getParent()).removeView(image);
		ribonCell.addView(image);
		
	}


	private void MoveObjectsDown() {
		if (m_ribonImages.size()>= m_ribonCellsNumber) 
		   m_startCellImageIndex=NumberService.mod(m_startCellImageIndex-1,m_ribonImages.size());
		else m_startCellFillIndex=NumberService.mod(m_startCellFillIndex+1, m_ribonCellsNumber);
		FillRibon();
	}




	private void AddRoom() {
		int imagesAreaWidth=GetImagesAreaWidth();
		int imagesAreaheight=ImageService.getScalledHeight(m_context,m_roomData.m_bg,imagesAreaWidth);
		RelativeLayout roomLayout=new RelativeLayout(m_context);
		roomLayout.setBackgroundResource(m_roomData.m_bg);
		RelativeLayout.LayoutParams roomLayoutParams=new RelativeLayout.LayoutParams(imagesAreaWidth,imagesAreaheight);
		// Centres the room vertically in the work height and horizontally in the width left of the
		// ribbon, by a right margin of half the spare space.
		roomLayoutParams.topMargin=(GetWorkHeight()-imagesAreaheight)/2;
		roomLayoutParams.rightMargin=(m_displayWidth-GetRibonWidth()-imagesAreaWidth)/2;
		roomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		m_activityMainLayout.addView(roomLayout,roomLayoutParams);
		for (int i=0;i<m_roomData.m_shadows.length;i++)
		{
			Pair<Integer, Integer> imagePosition=m_roomData.m_positions.get(i);
			// Positions are given on a 1240x720 reference grid, e.g. x 620 on a 930px-wide area
			// becomes 465.
			int imageX=imagePosition.first*imagesAreaWidth/1240;
			int imageY=imagePosition.second*imagesAreaheight/720;
			int imageWidth=ImageService.getImageWidthOnBackground(m_context, m_roomData.m_shadows[i],m_roomData.m_bg,imagesAreaWidth);
			boolean fixed=IsFixed(i+1);
			// Fixed positions show the finished image at once and get no drop listener; the others
			// show the shadow and carry the expected image id.
			ImageView image=ImageService.addImageWithWidthToLayout(fixed ? m_roomData.m_images[i] : m_roomData.m_shadows[i], imageWidth, roomLayout, imageX, imageY, 0, 0,	 -1, null);
			if (!fixed)
			{
			image.setTag(m_roomData.m_images[i]);
			image.setOnDragListener(ImageDropListener(image));
			}
			
		}
		// A drop anywhere else lands here with a null destination, which always counts as a miss.
		m_activityMainLayout.setOnDragListener(ImageDropListener(null));
		
	}






	/**
	 * Returns true when the 1-based position appears in m_fixedPositions; a null array means
	 * nothing is fixed.
	 */
	private boolean IsFixed(int position) {
		if (m_roomData.m_fixedPositions==null) return false;
		for (int j=0;j<m_roomData.m_fixedPositions.length;j++)
		{
			if (position==m_roomData.m_fixedPositions[j]) return true;
		}
		return false;
	}


	/**
	 * The room gets the width left beside the ribbon, reduced further if its background at full
	 * work height would be narrower.
	 */
	private int GetImagesAreaWidth() {
		int roomWidth=m_displayWidth-GetRibonWidth();
		int workHeight=GetWorkHeight();
		return Math.min(roomWidth, ImageService.getScalledWidth(m_context, m_roomData.m_bg, workHeight));
	}


	/**
	 * The image is passed as local state and recorded in m_draggedImage, then hidden in the ribbon
	 * until the drop is resolved.
	 */
	private void startDrag(final ImageView image) {
		ClipData  data=ClipData.newPlainText("", "");
		image.startDrag(data,new ImageDragShadowBuilder(image),image, 0);
		this.m_draggedImage=image;
		this.m_dropCompleted=false;
		image.setVisibility(View.INVISIBLE);
		
		
	}


	/**
	 * Draws the dragged piece at the size it has on the room rather than its smaller ribbon size.
	 */
	private class ImageDragShadowBuilder extends View.DragShadowBuilder {
		private Point m_shadowSize;

        public ImageDragShadowBuilder(View v) {
                super(v);
        }

               // Defines a callback that sends the drag shadow dimensions and touch point back to the
                // system.
                @Override
                public void onProvideShadowMetrics (Point size, Point touch) {

                        Integer imageTag = (Integer) getView().getTag();
                        int roomImageWidth=ImageService.getImageWidthOnBackground(m_context, imageTag, m_roomData.m_bg, m_imageAreaWidth);
                        int roomImageHeight=ImageService.getScalledHeight(m_context, imageTag, roomImageWidth);

                        size.set(roomImageWidth, roomImageHeight);

                        m_shadowSize = size;

                        // The touch point is the shadow's centre, so the finger sits in the middle
                        // of the piece.
                        touch.set(roomImageWidth / 2, roomImageHeight / 2);

                }

               @Override
                public void onDrawShadow(Canvas canvas) {

                        // Scales the canvas from the ribbon view's size to the size set in
                        // onProvideShadowMetrics, which the system calls before drawing.
                        canvas.scale(
                                        m_shadowSize.x / (float) getView().getWidth(),
                               (float) m_shadowSize.y / getView().getHeight());
                        getView().draw(canvas);
               }
       }

	
	
	public void setStarAnimation() {
		Integer[] imageStarAnimation = new Integer[] {R.drawable.st_1_animation,R.drawable.st_2_animation,R.drawable.all_stars,R.drawable.blue_stars,R.drawable.pink_stars,R.drawable.red_stars};
		Integer[] imageStarAnimationFrame = new Integer[] {R.drawable.st_1_00000,R.drawable.st_2_00000,R.drawable.all_00000,R.drawable.blue1_00000,R.drawable.pink1_00000,R.drawable.red1_00000};
		// Subtracts one from RandomService.rand(1, length) to get a zero-based index; the same
		// index picks both the animation and its first frame, so the two arrays must stay
		// parallel.
		int index=RandomService.rand(1, imageStarAnimation.length)-1;
		m_currentImageStarAnimation = imageStarAnimation[index];
		m_currentImageStarAnimationFrame = imageStarAnimationFrame[index];
	}
	



	protected Integer getStarSound() {
		Integer[] sounds= new Integer[] {R.raw.cartoon_sounds_gliss_01,R.raw.cartoon_sounds_gliss_02,R.raw.right_answer_39653786,R.raw.right_answer_39653787,R.raw.right_answer_39653788,R.raw.right_answer_39653789};
		int randomNum = RandomService.rand(1, sounds.length) -1;
		return sounds[randomNum];
	}




	private View.OnDragListener ImageDropListener(final ImageView destination) {
		return new View.OnDragListener() {
			
			@Override
			public boolean onDrag(View v, DragEvent event) {
				switch (event.getAction())
				{
				case DragEvent.ACTION_DRAG_STARTED:
					break;
				case DragEvent.ACTION_DRAG_ENTERED:			
					break;
				case DragEvent.ACTION_DRAG_EXITED:
					break;
				case DragEvent.ACTION_DRAG_LOCATION:
					break;
				case DragEvent.ACTION_DROP:
					// A drop matches only on a shadow whose tag equals the dragged piece's
					// resource id.
					boolean isDraggedImageMatch=destination!=null && ((Integer)m_draggedImage.getTag()).equals(destination.getTag());					
					if (isDraggedImageMatch)
					{
						ImageService.setImage(destination, (Integer)destination.getTag());
						MarkDraggedImageMatched();
						// Counts the pieces still shown after removal and refill; zero means the
						// puzzle is complete.
						final int nonEmptyRibons=FillRibon();
						setStarAnimation();
						int[] coordinates=new  int[2];
						destination.getLocationOnScreen(coordinates);
						int starWidth=destination.getWidth();
						// The star is placed at the destination's screen coordinates in the main
						// layout and given the shadow's width.
						final ImageView star=ImageService.addImageWithWidthToLayout(m_currentImageStarAnimationFrame, starWidth, m_activityMainLayout, coordinates[0], coordinates[1], 0, 0, -1, null);
						star.setBackgroundResource(m_currentImageStarAnimation);
						final AnimationDrawable frameAnimation = (AnimationDrawable) star.getBackground();
						
						
						frameAnimation.start();
						Integer sound=getStarSound();
						m_examAudioPlayer.playRawAudioFile(sound);
						
						
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								MemoryManagement.removeView(star);	
							}
						}, frameAnimation.getNumberOfFrames()*frameAnimation.getDuration(1));
						
						// Waits 1200 ms, then plays applause and dismisses after 2 more seconds on
						// completion, or plays the correct-answer sound otherwise.
						new Handler().postDelayed(new Runnable() {			
							@Override
							public void run() {
								if (m_activityIsActive){
								if (nonEmptyRibons==0)
								{
									m_examAudioPlayer.playApplause();
									new Handler().postDelayed(new Runnable() {										
										@Override
										public void run() {
											  if (m_activityIsActive){    
												m_dialog.dismiss();
												}
										}
									}, 2000);

								}
								else 
								{
									m_examAudioPlayer.playCorrectAnswer();

								}
								}
							}
						}, 1200);
						
						
						

					}
					else
					{
						m_examAudioPlayer.playIncorrectPeeb();
						MakeDraggedImageVisible();
					}
					m_dropCompleted=true;
					break;
				// Reached without a drop when the drag is released where no listener takes it; the
				// piece is shown again after an error sound.
				case DragEvent.ACTION_DRAG_ENDED:
					if (!m_dropCompleted)
					{
					m_dropCompleted=true;
					m_examAudioPlayer.playIncorrectPeeb();
					if (m_draggedImage!=null) MakeDraggedImageVisible();
					}
					
				default:
					
				
				}
				return true;
			}

			
		};
	}



	private void MakeDraggedImageVisible() {
		m_draggedImage.post(new Runnable() {
			@Override
			public void run() {
				m_draggedImage.setVisibility(View.VISIBLE);				
			}
		});
		
	}




	/**
	 * Removes the matched piece from the ribbon list by its tag.
	 */
	private void MarkDraggedImageMatched() {
		int index= GetImageIndex((Integer)m_draggedImage.getTag());
		if (index!=-1 && index<m_ribonImages.size())
		{
			// If the first shown image was the last in the list, it moves back to the new last
			// one, e.g. start 3 of 4 becomes 2 of 3. When the list empties it becomes -1, which
			// FillRibon never reads.
			boolean arrayLastAlreadyDisplayed= m_startCellImageIndex == m_ribonImages.size()-1;
			m_ribonImages.remove(index);
			if (arrayLastAlreadyDisplayed)
			{
				m_startCellImageIndex=m_ribonImages.size()-1;
			}
		}
		
	}


	/**
	 * Returns the first ribbon image whose tag equals the given id, or -1.
	 */
	private int GetImageIndex(Integer image) {
		for (int i=0;i<m_ribonImages.size();i++)
		{
			if (((Integer)m_ribonImages.get(i).getTag()).equals(image)) return i;
		}
		return -1;
	}




	/**
	 * On ad close, calls the finish listener and then dismisses the dialog, whose dismiss listener
	 * calls it again.
	 */
	private class RoomPageBackListener implements FullPageAdListener{



		@Override
		public void onOpen() {
			
		}

		@Override
		public void onClose() {
			m_activityFinishListener.finishActivity();
			m_dialog.dismiss();
			
		}
		
	}
	
}
