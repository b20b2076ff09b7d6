/*
 * Runs a timed, full-screen landscape splash: it plays a music clip, draws a centred image,
 * reveals six letter images one by one, adds two more images, flashes the centred image with a
 * sound, and finally asks the ads mediator for a full-page ad. Every step is a Runnable posted on
 * one Handler, with delays counted from onCreate, so the running total in m_showSplashFor fixes
 * their order. ShowObdavik must run before the later steps are posted, since it creates the letter
 * row and the right edge that one of them reads. The splash moves on to BabyPuzzles only from the
 * ad listener's close callback.
 */
package com.obdavik.tech.babypuzzles_animals.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obdavik.tech.babybuzzlesanimal.lib.R;
import com.obdavik.tech.general.utils.AnimationService;
import com.obdavik.tech.general.utils.CExamAudioPlayer;
import com.obdavik.tech.general.utils.DisplayService;
import com.obdavik.tech.general.utils.FullPageAdListener;
import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.general.utils.ViewService;
import com.obdavik.tech.monetization.AdsMediator;

import obdavik.smart.tech.baby.puzzles.services.CApplicationController;

public class CSplashScreen extends Activity {
    private AdsMediator m_adsMediator;
    private ImageView m_tiger;
    private int m_tigerHeight;
    private LinearLayout m_obdavikLettersLayout;
    private int m_displayWidth;
    private int m_displayHeight;
    /**
     * The 2500 is never used; onCreate overwrites it with the value returned by ShowObdavik before
     * any delay is posted.
     */
    private long m_showSplashFor = 2500;
    private CExamAudioPlayer m_audioPlayer;
    /**
     * Right edge in pixels of the centred letter row, set by ShowObdavik and read by the delayed
     * step that adds the seventh letter image.
     */
    private int m_obdavikLettersLayoutRight;
    private CApplicationController m_applicationController;
    private int m_showSalamuAlikumAdPercentage;
    /**
     * Created on the thread running onCreate, so the posted steps run on the UI thread and may
     * touch views; onDestroy clears its queue.
     */
    private final Handler m_handler = new Handler();

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        m_adsMediator = AdsMediator.getInstance(this, new AdsMediator.AdEngineType[] {
                AdsMediator.AdEngineType.ADMOB
        });
        m_adsMediator.requestNewSalamuAlikumAd(true);

        m_applicationController = CApplicationController.instance(CSplashScreen.this);
        int launchNumber = m_applicationController.registerLaunch();
        // The first launch gets 0, launches 2 and 3 get 60, and later launches get 80; the value
        // is passed to randomlyLoadFullPageAd at the end of the splash.
        m_showSalamuAlikumAdPercentage = (launchNumber == 1)?0:((launchNumber < 4)?60:80);
        
        m_audioPlayer = m_applicationController.m_examAudioPlayer;
        DisplayService displayService = new DisplayService(CSplashScreen.this);
        m_displayWidth = displayService.getWidth();
        m_displayHeight = displayService.getHeight();

        if(m_applicationController.isFullVersion()) {
            m_adsMediator.disableAds();
        }

        setContentView(R.layout.splash);
        
        m_audioPlayer.playRawAudioFile(R.raw.music_box);

        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.splash_layout);
        layout.setBackgroundColor(Color.WHITE);

        // A tenth less than 400/1280 of the display width: on a 1280-pixel-wide screen,
        // 1280*400/1280 = 400, then 9*400/10 = 360.
        int tigerWidth = 9 * ((m_displayWidth * 400)/1280)/10;
        m_tigerHeight = ImageService.getScalledHeight(this, R.drawable.present_1, tigerWidth);
        int tigerLeft = (m_displayWidth - tigerWidth) / 2;
        // Places the image at 58% of the free vertical space, a little below centre.
        int tigerTop = (m_displayHeight - m_tigerHeight) * 58/100;
        m_tiger = ImageService.addImageWithWidthToLayout(R.drawable.present_1, tigerWidth, layout, tigerLeft, tigerTop, 0, 0, -1, null);
        
        // Posts the letter steps at 500, 1200, 1900, 2600, 3300 and 4000 ms and returns 4700, the
        // base delay for every later step.
        m_showSplashFor = ShowObdavik(layout);
        
        m_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int width = (178 * m_displayWidth)/1280;
                int height = ImageService.getScalledHeight(CSplashScreen.this, R.drawable.obdavik_7, width);

                // Right-aligns the extra letter with the centred letters row computed in
                // ShowObdavik.
                int left = m_obdavikLettersLayoutRight-width;
                // getBottom is read only when this step runs, after the row has been laid out; the
                // new image overlaps the row by a twentieth of its own height.
                int top = m_obdavikLettersLayout.getBottom()-height/20;
                ImageService.addImageWithWidthToLayout(R.drawable.obdavik_7, width, layout,
                        left, top, 0, 0, -1, null);
            }
        }, m_showSplashFor);

        m_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int width = (450 * m_displayWidth)/1280;
                int left = (m_displayWidth - width) / 2;

                int height = ImageService.getScalledHeight(CSplashScreen.this, R.drawable.present_world, width);
                // Puts the image a third of the way down the space left below the present image,
                // once its own height is taken out.
                int top = m_tiger.getBottom() + (((CSplashScreen.this.m_displayHeight - m_tiger.getBottom()) - height) / 3);
                
                ImageService.addImageWithWidthToLayout(R.drawable.present_world, width, layout,
                        left, top, 0, 0, -1, null);
            }
        }, m_showSplashFor+400);
        
        // From the 4700 ms base, the world image appears at 5100, the sound and image swap at
        // 6200, the swap back at 6600 and the ad request at 8100.
        m_showSplashFor += 1500;

        m_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                m_audioPlayer.playRawAudioFile(R.raw.ding);
                m_tiger.setBackgroundResource(R.drawable.present_2);
            }
        }, m_showSplashFor);

        m_showSplashFor += 400;

        m_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                m_tiger.setBackgroundResource(R.drawable.present_1);
            }
        }, m_showSplashFor);
        
        m_showSplashFor += 1500;

        m_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(m_applicationController.isFullVersion()) {
                    m_adsMediator.disableAds();
                }

                m_adsMediator.randomlyLoadFullPageAd(new SplashScreenAdListener(), m_showSalamuAlikumAdPercentage);
            }
        },m_showSplashFor);
    }
    
    @Override
    public void onResume(){
        super.onResume();
        // Runs on every resume, so the system UI is hidden again when the activity returns to the
        // foreground.
        ViewService.hideSystemUI(this);
    }

    @Override
    public void onDestroy(){
        // A splash left early runs none of its delayed steps.
        m_handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Adds an empty, horizontally centred LinearLayout for the letters, 614/1280 of the display
     * wide and a tenth taller than a letter. It then posts one step per letter, 700 ms apart and
     * starting at 500 ms, and returns the delay just after the last letter.
     */
    private long ShowObdavik(final RelativeLayout layout) {
        final Integer[] forqanletters = new Integer[]{R.drawable.obdavik_1,
                R.drawable.obdavik_2,
                R.drawable.obdavik_3,
                R.drawable.obdavik_4,
                R.drawable.obdavik_5,
                R.drawable.obdavik_6};
        int letterWidth = (116 * m_displayWidth)/1280;
        final int letterHeight = ImageService.getScalledHeight(this, forqanletters[0], letterWidth);
        // A third of the space above a vertically centred present image, once a letter's height is
        // removed; used as the row's top margin.
        int verticalGap = ((m_displayHeight / 2) - (m_tigerHeight / 2) - letterHeight) / 3;

        m_obdavikLettersLayout = new LinearLayout(this);
        int obdavikWidth = (614 * m_displayWidth) / 1280;
        // On a 1280-pixel display the row is 614 wide, its left edge is at (1280-614)/2 = 333 and
        // its right edge at 947.
        m_obdavikLettersLayoutRight = (m_displayWidth-obdavikWidth)/2+obdavikWidth;
        RelativeLayout.LayoutParams obdavikLayoutParams = new RelativeLayout.LayoutParams(
                obdavikWidth, 11*letterHeight/10);

        obdavikLayoutParams.setMargins(0, verticalGap, 0, 0);
        obdavikLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        layout.addView(m_obdavikLettersLayout, obdavikLayoutParams);

        long showObdavikFor = 500;
        for(int i=0 ; i<forqanletters.length ;  i++) {
            final int index = i;

            m_handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int width = ImageService.getScalledWidth(CSplashScreen.this, forqanletters[index], letterHeight);
                    // Only the second letter gets a negative left offset, a tenth of its width,
                    // which pulls it towards the first.
                    int left = (index == 1)?(-width/10):0;
                    int top = letterHeight/10;
                    ImageView letter = ImageService.addImageToLayout(forqanletters[index], width, letterHeight, left, top, 0, 0, m_obdavikLettersLayout);
                    AnimationService.pump(letter, 400);
                }
            }, showObdavikFor);

            showObdavikFor += 700;
        }
        
        return showObdavikFor;
    }

    /**
     * Leaving the splash depends on this callback: closing the ad opens BabyPuzzles and finishes
     * the splash, unless the user has already left it.
     */
    class SplashScreenAdListener implements FullPageAdListener {
        @Override
        public void onClose() {
            if(isFinishing()) {
                return;
            }
            Intent i = new Intent(CSplashScreen.this, BabyPuzzles.class);
            startActivity(i);
            finish();
        }

        @Override
        public void onOpen() {
        }
    }
}
