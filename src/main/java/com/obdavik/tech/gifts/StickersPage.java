package com.obdavik.tech.gifts;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obdavik.tech.baby.buzzles.services.R;
import com.obdavik.tech.general.utils.AnimationService;
import com.obdavik.tech.general.utils.CExamAudioPlayer;
import com.obdavik.tech.general.utils.DisplayService;
import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.general.utils.LanguageService;
import com.obdavik.tech.general.utils.OnActivityFinishListener;
import com.obdavik.tech.general.utils.ViewService;

/**
 * The sticker album: a full-screen dialog with a place for each sticker, the won ones filled and the
 * rest empty. Unless it is only looked at, the next sticker is won first and pumps in with applause.
 * Closing it reports to the finish listener.
 */
public class StickersPage
{
	private static final String PREFERENCES = "stickers";

	private Activity m_context;
	private StickersPageData m_data;
	private OnActivityFinishListener m_activityFinishListener;
	private CExamAudioPlayer m_examAudioPlayer;
	private Dialog m_dialog;
	private RelativeLayout m_albumLayout;
	private int m_displayWidth, m_displayHeight;

	public StickersPage(Activity i_context, StickersPageData i_data, OnActivityFinishListener i_activityFinishListener, LanguageService i_languageService)
	{
		m_context = i_context;
		m_data = i_data;
		m_activityFinishListener = i_activityFinishListener;
		m_examAudioPlayer = new CExamAudioPlayer(m_context, i_languageService);
		DisplayService displayService = new DisplayService(m_context);
		m_displayWidth = displayService.getWidth();
		m_displayHeight = displayService.getHeight();
	}

	public void Show()
	{
		int wonStickers = getWonStickers();
		// A full album wins nothing more.
		boolean newSticker = !m_data.m_viewOnly && wonStickers < m_data.m_stickersNumber;
		if (newSticker)
		{
			wonStickers++;
			m_context.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE).edit().putInt(getWonStickersSettingString(), wonStickers).commit();
		}
		m_dialog = new Dialog(m_context, R.style.NoTitleDialog);
		ViewService.SetFullPage(m_dialog);
		m_dialog.setContentView(R.layout.feedback_page);
		m_albumLayout = new RelativeLayout(m_context);
		m_albumLayout.setBackgroundResource(m_data.m_bg);
		m_dialog.setCanceledOnTouchOutside(false);
		m_dialog.addContentView(m_albumLayout, new ViewGroup.LayoutParams(m_displayWidth, m_displayHeight));
		m_dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				m_activityFinishListener.finishActivity();
			}
		});
		ViewService.SafeShow(m_dialog);
		addBackButton();
		View lastSticker = addStickers(wonStickers);
		if (newSticker)
		{
			AnimationService.pump(lastSticker, 1.5f, 400, 3, 200);
			m_examAudioPlayer.playApplause();
		}
	}

	private String getWonStickersSettingString() {	return m_data.m_stickerPrefix + "won";	}

	private int getWonStickers()
	{
		return m_context.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE).getInt(getWonStickersSettingString(), 0);
	}

	/**
	 * 100 px on a 768 px high screen, as the lesson's buttons.
	 */
	private int getButtonDimensions()
	{
		return m_displayHeight * 100 / 768;
	}

	private void addBackButton()
	{
		int width = getButtonDimensions();
		int margin = width / 5;
		View backButton = ImageService.addImageWithWidthToLayout(m_data.m_backButton, width, m_albumLayout, m_displayWidth - width - margin, margin, 0, 0, -1, null);
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				m_examAudioPlayer.playClickExit();
				ViewService.SafeDismiss(m_dialog);
			}
		});
	}

	/**
	 * Rows of square places under the back button, 5 a row on a portrait page and 6 on a landscape
	 * one. Returns the last sticker won, null when none is.
	 */
	private View addStickers(int i_wonStickers)
	{
		int columns = m_data.m_isPortrait ? 5 : 6;
		int rows = (m_data.m_stickersNumber + columns - 1) / columns;
		int top = getButtonDimensions() * 7 / 5;
		int cell = Math.min(m_displayWidth / columns, (m_displayHeight - top) / rows);
		int left = (m_displayWidth - columns * cell) / 2;
		int width = cell * 8 / 10;
		View sticker = null;
		for (int i = 0; i < m_data.m_stickersNumber; i++)
		{
			int x = left + (i % columns) * cell + (cell - width) / 2;
			int y = top + (i / columns) * cell + (cell - width) / 2;
			if (i < i_wonStickers)
			{
				Integer stickerId = ImageService.getImageThumbId(m_context, m_data.m_stickerPrefix + Integer.toString(i + 1));
				sticker = ImageService.addImageWithWidthToLayout(stickerId, width, m_albumLayout, x, y, 0, 0, -1, null);
			}
			else
			{
				// An empty place is a faint white square.
				View place = new View(m_context);
				place.setBackgroundColor(0x55FFFFFF);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
				params.setMargins(x, y, 0, 0);
				m_albumLayout.addView(place, params);
			}
		}
		return sticker;
	}
}
