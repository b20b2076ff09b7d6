/*
 * Shows a timed celebration over the given Activity: a transparent full-screen dialog, applause,
 * and eight shuffled face balloons that rise from the bottom at staggered moments and swap to a
 * single pop frame when tapped. The constructor caches screen size and the audio player and fills
 * the static balloon tables; StartActivity must come after it, builds and shows the dialog, then
 * hands the overlay layout to ShowBalloons. ShowBalloons schedules every launch, removal and the
 * final dismiss on Handlers. The dismiss listener calls the finish listener and brings the banner
 * back.
 */
package obdavik.smart.tech.baby.puzzles.services;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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

import java.util.HashMap;

public class FaceBalloonsPopActivity {
    private Activity m_context;
    private Dialog m_dialog;
    private int m_displayWidth;
    private int m_displayHeight;
    private OnActivityFinishListener m_activityFinishListener;
    /**
     * Drawable ids of the balloon images. The array is static, so each new instance rebuilds it
     * for all instances, and ShowBalloons shuffles it in place.
     */
    private static Integer[] m_balloons;
    /**
     * Maps a balloon image id to its pop frame ids, looked up through the view tag.
     */
    private static HashMap<Integer,Integer[]> m_balloonAnimations;
    private CApplicationController m_applicationController;
    private CExamAudioPlayer m_examAudioPlayer;

    public FaceBalloonsPopActivity(Activity activity, OnActivityFinishListener activityFinishListener)
    {
        m_activityFinishListener = activityFinishListener;
        m_context = activity;
        m_applicationController = CApplicationController.instance(m_context);

        DisplayService display = new DisplayService(m_context);
        m_displayWidth = display.getWidth();
        m_displayHeight = display.getHeight();
        m_examAudioPlayer = m_applicationController.m_examAudioPlayer;

        fillBalloonsAndAnimations();
    }

    /**
     * Resolves a drawable name to its resource id through ImageService.
     */
    private Integer image(String name){
        return ImageService.getImageThumbId(m_context, name);
    }

    /**
     * Balloon i+1 is named "b_" plus the number, with one frame named with "_1" appended. For
     * example, i = 0 gives b_1 and frame b_1_1. Duplicate resolved ids would let a later put
     * replace an earlier entry.
     */
    private void fillBalloonsAndAnimations(){
        final int balloonsCount = 8;
        final int animationLength = 1;
        m_balloons = new Integer[balloonsCount];
        m_balloonAnimations = new HashMap<>();
        for (int i = 0; i < balloonsCount; i++) {
            //add balloon
            final String balloonName = "b_"+Integer.toString(i+1);
            final Integer balloonId = image(balloonName);
            m_balloons[i] = balloonId;
            //add balloon animation
            Integer[] frames = new Integer[animationLength];
            for(int j = 0; j < animationLength; j++){
                String frameName = balloonName + "_" + Integer.toString(j+1);
                frames[j] = image(frameName);
                Log.i("", "add to animation: " + frameName + "; id = " + frames[j]);
            }
            //add animation to map
            m_balloonAnimations.put(balloonId, frames);
        }

    }

    /**
     * Hides the banner while the dialog is up and lays a display-sized RelativeLayout over the
     * feedback layout.
     */
    public void StartActivity(){
        AdsMediator.getInstance(m_context).hideBanner(false);

        m_dialog = new Dialog(m_context, R.style.NoTitleDialog);
        // Android requires window features to be requested before setContentView, so this must
        // stay ahead of it.
        m_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ViewService.SetFullPage(m_dialog);
        m_dialog.setContentView(R.layout.feedback_page);

        final RelativeLayout balloonLayout = new RelativeLayout(m_context);
        // Fixes left-to-right direction so balloon placement does not mirror under a right-to-left
        // locale.
        balloonLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        ViewGroup.LayoutParams rootlayoutParams = new ViewGroup.LayoutParams(m_displayWidth, m_displayHeight);

        WindowManager.LayoutParams params = m_dialog.getWindow().getAttributes();
        // Sets a 0.2 dim without adding FLAG_DIM_BEHIND here, so whether the dim shows depends on
        // the dialog style.
        params.dimAmount = 0.2f;
        m_dialog.getWindow().setAttributes(params);

        // Outside touches do not cancel the dialog, so the show runs until the scheduled dismiss
        // or another dismissal.
        m_dialog.setCanceledOnTouchOutside(false);
        m_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        m_dialog.addContentView(balloonLayout, rootlayoutParams);

        ViewService.SafeShow(m_dialog);
        m_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                m_activityFinishListener.finishActivity();
                AdsMediator.getInstance(m_context).showBanner(false);
            }
        });

        ShowBalloons(balloonLayout);
    }

    /**
     * Applause and the first balloon come at 300 ms. Each later balloon launches a multiple of 150
     * ms (from RandomService.rand(1,4)) after the previous one, and the dialog closes 4000 ms
     * after the last launch.
     */
    private void ShowBalloons(final RelativeLayout balloonLayout){
        // One flag per launch slot. A tap sets it so the timed removal skips a popped balloon.
        final boolean[] balloonWasCleared = new boolean[m_balloons.length];

        final Handler appluaseHandler = new Handler();

        appluaseHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                m_examAudioPlayer.playApplause();
            }
        }, 300);



        // Running launch time in milliseconds. After the loop it holds the last launch time, which
        // the dismiss uses.
        long tempTime = 300;
        RandomService.shuffle(m_balloons);
        for (int i = 0; i < m_balloons.length; i++) {
            // One sixth of the screen width. For example, width 1080 gives 180, so marginLeft
            // falls in 0 to 900 and keeps the balloon on screen.
            int imgWidth = m_displayWidth * 10 / 60;
            int marginLeft = RandomService.rand(0, m_displayWidth - imgWidth);
            final Integer balThumbId = m_balloons[i];
            if(i != 0){
                tempTime += RandomService.rand(1,4) * 150;
            }

            // Copied to a final local so the inner Runnable and listener can index
            // balloonWasCleared.
            final int balNumber = i;
            final Handler ballonHandler = new Handler();
            ballonHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final View ball = ImageService.addImageWithWidthToLayout(balThumbId, imgWidth, balloonLayout, marginLeft, 0, 0, 0, RelativeLayout.ALIGN_PARENT_BOTTOM, null);
                    // The tag carries the image id that onClick uses to find the pop frames.
                    ball.setTag(balThumbId);
                    balloonWasCleared[balNumber] = false;
                    // The flight runs from fromY, 20% of the height below its place, to toY, 110%
                    // above it. For example, height 1920 gives 384 to -2112.
                    int fromY = (m_displayHeight * 2) / 10;
                    int toY = (- m_displayHeight) * 11 / 10;
                    // A fast balloon is chosen when rand(1,100) is 15 or less.
                    boolean isFast = isSprintballoon();
                    PropertyValuesHolder propertyWidth = PropertyValuesHolder.ofFloat("scaleX", 0.1f, 1f);
                    PropertyValuesHolder propertyHeight = PropertyValuesHolder.ofFloat("scaleY", 0.1f, 1f);

                    // Scales in from 10% to full size: 200 ms, or 100 ms when fast.
                    ObjectAnimator.ofPropertyValuesHolder(ball, propertyWidth, propertyHeight).setDuration(isFast ? 100 : 200).start();

                    // Flight time is rand(80,100) percent of 6000 ms, in long arithmetic. For
                    // example, 85 gives 5100 ms. A fast balloon is cut to rand(6,8) tenths, so
                    // 5100 with 6 gives 3060 ms.
                    long balTtl = RandomService.rand(80, 100) * 6000L / 100;
                    if(isFast){
                        balTtl = balTtl * RandomService.rand(6, 8) / 10;
                    }

                    // Run through an AnimatorSet so a tap can cancel the flight mid-way.
                    final ObjectAnimator animation = ObjectAnimator.ofFloat(ball, "translationY", fromY, toY);
                    animation.setDuration(balTtl);
                    final AnimatorSet animationSet = new AnimatorSet();
                    animationSet.play(animation);
                    animationSet.start();

                    ball.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            // With a single frame the delay becomes 100 ms while the frame shows
                            // for 70 ms, so the view is removed just after it.
                            m_examAudioPlayer.playRawAudioFile(R.raw.balloon_pop);
                            animationSet.cancel();
                            Integer[] frames = m_balloonAnimations.get(view.getTag());
                            final AnimationDrawable balAnimation = new AnimationDrawable();
                            long delay = 0;
                            final int frameDuration = 100;
                            for(int i = 0; i< frames.length; i++){
                                delay += frameDuration;
                                balAnimation.addFrame(m_context.getResources().getDrawable(frames[i]), 70);
                                Log.i("", "add frame #" + i + "; id = " + frames[i]);
                            }
                            balAnimation.setOneShot(true);
                            view.setBackgroundDrawable(balAnimation);
                            balAnimation.start();
                            // Marked before the removal is posted, so the timed check after the
                            // flight leaves this view alone.
                            balloonWasCleared[balNumber] = true;
                            final long delay2 = delay;

                            new Handler().postDelayed(new Runnable() {

                                public void run() {
                                    balAnimation.stop();
                                    MemoryManagement.removeView(view);
                                }
                            }, delay2);
                        }
                    });

                    // Removes an untapped balloon 100 ms after its flight ends.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(!balloonWasCleared[balNumber])
                                MemoryManagement.removeView(ball);
                        }
                    }, balTtl + 100);
                }

                // True for roughly 15 in 100 balloons.
                private boolean isSprintballoon() {
                    return RandomService.rand(1, 100) <= 15;
                }
            }, tempTime);
        }

        // A late balloon with a flight up to 6000 ms can still be rising when this runs.
        // Dismissing triggers the listener set in StartActivity.
        appluaseHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewService.SafeDismiss(m_dialog);
            }
        }, tempTime + 4000);
    }
}
