package com.obdavik.tech.gifts;

/**
 * What a sticker album shows: its background, back button and the stickers prefix + 1..N. A view
 * only album wins nothing.
 */
public class StickersPageData
{
	public Integer m_bg;
	public Integer m_backButton;
	public String m_stickerPrefix;
	public int m_stickersNumber;
	public boolean m_isPortrait;
	public boolean m_viewOnly;

	public StickersPageData(Integer i_bg, Integer i_backButton, String i_stickerPrefix, int i_stickersNumber, boolean i_isPortrait, boolean i_viewOnly)
	{
		m_bg = i_bg;
		m_backButton = i_backButton;
		m_stickerPrefix = i_stickerPrefix;
		m_stickersNumber = i_stickersNumber;
		m_isPortrait = i_isPortrait;
		m_viewOnly = i_viewOnly;
	}
}
