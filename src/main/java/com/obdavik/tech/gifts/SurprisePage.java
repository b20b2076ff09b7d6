package com.obdavik.tech.gifts;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obdavik.tech.baby.buzzles.services.R;
import com.obdavik.tech.general.utils.AnimationService;
import com.obdavik.tech.general.utils.CExamAudioPlayer;
import com.obdavik.tech.general.utils.DisplayService;
import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.general.utils.KidsFriendlyClickListener;
import com.obdavik.tech.general.utils.LanguageService;
import com.obdavik.tech.general.utils.OnActivityFinishListener;
import com.obdavik.tech.general.utils.ViewService;

import java.util.concurrent.Callable;

import obdavik.smart.tech.baby.puzzles.services.CApplicationController;

/**
 * The surprise: a full-screen dialog with the prize container. A tap opens it and wins the next
 * prize, shown among the shadows of the prizes still to win; a tap on that page closes it. The
 * application controller counts the prizes won.
 */
public class SurprisePage
{
	private Activity m_context;
	private SurprisePageData m_data;
	private OnActivityFinishListener m_activityFinishListener;
	private CApplicationController m_applicationController;
	private CExamAudioPlayer m_examAudioPlayer;
	private Dialog m_dialog;
	private RelativeLayout m_pageLayout;
	private int m_displayWidth, m_displayHeight;

	/**
	 * The name, layout and content view are not used: the page is built on feedback_page. The
	 * listener may be null.
	 */
	public SurprisePage(String i_name, Activity i_context, LanguageService i_languageService, Integer i_layoutId, Integer i_contentViewId, SurprisePageData i_data, OnActivityFinishListener i_activityFinishListener)
	{
		m_context = i_context;
		m_data = i_data;
		m_activityFinishListener = i_activityFinishListener;
		m_applicationController = CApplicationController.instance(m_context);
		m_examAudioPlayer = new CExamAudioPlayer(m_context, i_languageService);
		DisplayService displayService = new DisplayService(m_context);
		m_displayWidth = displayService.getWidth();
		m_displayHeight = displayService.getHeight();
	}

	/**
	 * The number of prizes won so far, so 0 before the first: the 0-based index of the next prize.
	 */
	public int getNextSurpriseIndex()
	{
		return m_applicationController.getNextSurpriseIndex();
	}

	public void Show()
	{
		m_dialog = new Dialog(m_context, R.style.NoTitleDialog);
		ViewService.SetFullPage(m_dialog);
		m_dialog.setContentView(R.layout.feedback_page);
		m_pageLayout = new RelativeLayout(m_context);
		m_pageLayout.setBackgroundResource(m_data.m_fullPageBg);
		m_dialog.setCanceledOnTouchOutside(false);
		m_dialog.addContentView(m_pageLayout, new ViewGroup.LayoutParams(m_displayWidth, m_displayHeight));
		m_dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				if (m_activityFinishListener != null)
				{
					m_activityFinishListener.finishActivity();
				}
			}
		});
		ViewService.SafeShow(m_dialog);

		int width = m_displayHeight / 2;
		int height = ImageService.getScalledHeight(m_context, m_data.m_prisesContainerThumbId, width);
		View container = ImageService.addImageWithWidthToLayout(m_data.m_prisesContainerThumbId, width, m_pageLayout, (m_displayWidth - width) / 2, (m_displayHeight - height) / 2, 0, 0, -1, null);
		AnimationService.pump(container, 500);
		container.setOnClickListener(new KidsFriendlyClickListener(new Callable<Void>()
		{
			@Override
			public Void call()
			{
				openContainer();
				return null;
			}
		}));
	}

	/**
	 * Prize i (0-based) is prefix + (i + 1), the same for its shadow. Once all are won, opening wins
	 * nothing more.
	 */
	private void openContainer()
	{
		int wonPrises = getNextSurpriseIndex();
		boolean newPrise = wonPrises < m_data.m_prisesNumber;
		if (newPrise)
		{
			m_applicationController.moveToNextSurprise();
			wonPrises++;
		}
		m_pageLayout.removeAllViews();
		m_pageLayout.setBackgroundResource(m_data.m_prisesPageBg);
		int columns = 5;
		int rows = (m_data.m_prisesNumber + columns - 1) / columns;
		int cell = Math.min(m_displayWidth / columns, m_displayHeight / rows);
		int left = (m_displayWidth - columns * cell) / 2;
		int top = (m_displayHeight - rows * cell) / 2;
		int width = cell * 8 / 10;
		View prise = null;
		for (int i = 0; i < m_data.m_prisesNumber; i++)
		{
			String prefix = i < wonPrises ? m_data.m_prisePrefix : m_data.m_priseShadowPrefix;
			Integer image = ImageService.getImageThumbId(m_context, prefix + Integer.toString(i + 1));
			int x = left + (i % columns) * cell + (cell - width) / 2;
			int y = top + (i / columns) * cell + (cell - width) / 2;
			View view = ImageService.addImageWithWidthToLayout(image, width, m_pageLayout, x, y, 0, 0, -1, null);
			if (i == wonPrises - 1)
			{
				prise = view;
			}
		}
		if (newPrise)
		{
			AnimationService.pump(prise, 1.5f, 400, 3, 200);
			m_examAudioPlayer.playApplause();
		}
		m_pageLayout.setOnClickListener(new KidsFriendlyClickListener(new Callable<Void>()
		{
			@Override
			public Void call()
			{
				ViewService.SafeDismiss(m_dialog);
				return null;
			}
		}));
	}
}
