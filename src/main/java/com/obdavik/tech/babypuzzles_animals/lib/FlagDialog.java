/*
 * Builds and shows a dimmed, transparent dialog in which the user picks a language by its flag.
 * loadFlagsPopUp lays out the flags from the shared language service in a grid, puts the current
 * flag first and highlights it. On a tap it stores the new flag, calls the
 * OnLanguageChangeListener given to the constructor and dismisses the dialog. The highlighted cell
 * is kept in m_currflagBG between the build and the taps.
 */
package com.obdavik.tech.babypuzzles_animals.lib;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obdavik.tech.babybuzzlesanimal.lib.R;
import com.obdavik.tech.general.utils.DisplayService;
import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.general.utils.LanguageService;

import obdavik.smart.tech.baby.puzzles.services.CApplicationController;

public class FlagDialog {
    private Activity m_context;
    private int m_displayWidth;
    private int m_displayHeight;
    private RelativeLayout m_currflagBG;
    private LanguageService m_languageService;
    private OnLanguageChangeListener m_laguageChangeListener;

    public FlagDialog(Activity context, OnLanguageChangeListener laguageChangeListener) {
        m_context = context;
        DisplayService displayService = new DisplayService(m_context);
        m_displayWidth = displayService.getWidth();
        m_displayHeight = displayService.getHeight();
        m_languageService = CApplicationController.instance(m_context).m_languageService;
        m_laguageChangeListener = laguageChangeListener;
    }

    /**
     * flagsBG sets the popup size: the width as given and the height scaled from the image;
     * columns must be positive, since it divides the sizes and the flag count.
     */
    public void loadFlagsPopUp(final Integer flagsBG, final Integer flagSelectionBg, int width, final int columns){
        final Dialog dialog = new Dialog(m_context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.main_menu);

        RelativeLayout mainLayout = new RelativeLayout(m_context);
        // Fixed left-to-right so flags fill each row from the left whatever the locale.
        mainLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        int height = ImageService.getScalledHeight(m_context, flagsBG, width);
        // Built before width and height are shrunk below, so the dialog content takes the full
        // background size while the flag grid uses 95% of it.
        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(width, height);
        mainLayout.setBackgroundResource(flagsBG);

        RelativeLayout flagsLayout = new RelativeLayout(m_context);
        width = width * 95 / 100;
        height = height * 95 / 100;
        Log.i("", "flags layout; width = " + width + "; height = " + height);
        RelativeLayout.LayoutParams flagsLayoutParams = new RelativeLayout.LayoutParams(width, height);
        flagsLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mainLayout.addView(flagsLayout, flagsLayoutParams);

        Integer[] flags = m_languageService.getFlags();
        // Moving the current flag to index 0 makes it the first cell, the one highlighted below; a
        // current index of 0 leaves the order unchanged.
        swap(flags, 0, m_languageService.getCurrentflagIndex());

        LinearLayout lastLinearLayout = null;
        // Ceiling of flags over columns: 7 flags in 3 columns give 2 + 1 = 3 rows.
        int rows = (int) Math.floor(flags.length / columns) + ((flags.length % columns > 0)?1:0);
        int rowWidth = (width / columns);
        int rowHeight = (height / rows);
        // Square flags sized to the smaller cell side. For example, a 600x400 popup shrinks to
        // 570x380; 3 columns and 3 rows give 190x126 cells, 119-pixel flags, gaps of (570-357)/4 =
        // 53 and row margins of (126-119)/2 = 3.
        final int flagWidth = (Math.min(rowWidth, rowHeight) * 95 / 100);
        final int flagHeight = flagWidth;

        int spaceBetweenFlags;
        int spaceBetweenRows;
        for(int i=0 ; i<rows ; i++) {
            LinearLayout linearLayout = new LinearLayout(m_context);
            // Ids from 100 let the next row be placed BELOW this one.
            linearLayout.setId(i+100);
            RelativeLayout.LayoutParams linearLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    rowHeight);

            int flagsRowWidth = columns * flagWidth;
            spaceBetweenFlags = (width - flagsRowWidth) / (columns + 1);
            // Each flag has a left gap, so this right padding closes the row with the same gap.
            linearLayout.setPadding(0, 0, spaceBetweenFlags, 0);
            spaceBetweenRows = (rowHeight - flagHeight) / 2;

            for(int j=0 ; j<columns ; j++) {
                // Stops the last row early when the flags run out.
                if(i * columns + j == flags.length) {
                    break;
                }

                final Integer flag = flags[i * columns + j];
                final RelativeLayout flagBG = new RelativeLayout(m_context);
                LinearLayout.LayoutParams flagBGParams = new LinearLayout.LayoutParams(flagWidth, flagHeight);
                flagBGParams.setMargins(spaceBetweenFlags, spaceBetweenRows, 0, spaceBetweenRows);
                final ImageView flagimg = new ImageView(m_context);
                flagimg.setImageResource(flag);
                if(i * columns + j == 0) {
                    flagBG.setBackgroundResource(flagSelectionBg);
                    m_currflagBG = flagBG;
                }
                flagimg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        m_currflagBG.setBackgroundResource(0);
                        m_languageService.setCurrentflag(flag);
                        flagBG.setBackgroundResource(flagSelectionBg);
                        // The image's parent is flagBG, so this records the tapped cell for the
                        // next tap.
                        m_currflagBG = (RelativeLayout) flagimg.getParent();
                        m_laguageChangeListener.changeLanguage();
                        dialog.dismiss();
                    }
                });

                // Insets the image by 8% on each side: a 119-pixel cell gives margins of 9 and an
                // image of 101.
                int margins = (flagWidth * 8 / 100);
                int imgDimention = flagWidth - (2 * margins);
                RelativeLayout.LayoutParams flagimgParam = new RelativeLayout.LayoutParams(imgDimention, imgDimention);
                flagimgParam.addRule(RelativeLayout.CENTER_IN_PARENT);
                flagBG.addView(flagimg, flagimgParam);
                linearLayout.addView(flagBG, flagBGParams);
            }

            if(lastLinearLayout != null) {
                linearLayoutParams.addRule(RelativeLayout.BELOW, lastLinearLayout.getId());
            }

            linearLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            flagsLayout.addView(linearLayout, linearLayoutParams);
            lastLinearLayout = linearLayout;
        }

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount=0.60f;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.addContentView(mainLayout, p);

        // Any touch on the popup background closes it without changing the language; a tap on a
        // flag is handled by that flag's click listener.
        mainLayout.setOnTouchListener(new View.OnTouchListener() {             
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                dialog.dismiss();
                return true;
            }
        });

        Animation ca= AnimationUtils.loadAnimation(m_context,R.anim.grow_from_center_with_bounce);
        mainLayout.startAnimation(ca);

        dialog.show();
    }

    /**
     * Swaps two elements in place; an index out of range throws ArrayIndexOutOfBoundsException.
     */
    public static final <T> void swap (T[] a, int i, int j) {
        T t = a[i];
        a[i] = a[j];
        a[j] = t;
    }
}
