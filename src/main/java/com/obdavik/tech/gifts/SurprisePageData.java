package com.obdavik.tech.gifts;

/**
 * What a surprise page shows: the full page with the prize container, and the prizes page with the
 * prizes prefix + 1..N, or their shadows shadowPrefix + 1..N while still to win. The three ints and
 * two booleans are not used.
 */
public class SurprisePageData
{
	public Integer m_fullPageBg;
	public Integer m_prisesPageBg;
	public Integer m_prisesContainerThumbId;
	public String m_prisePrefix;
	public String m_priseShadowPrefix;
	public int m_prisesNumber;

	public SurprisePageData(Integer i_fullPageBg, Integer i_prisesPageBg, Integer i_prisesContainerThumbId, int i_unused1, int i_unused2, int i_unused3,
			String i_prisePrefix, String i_priseShadowPrefix, int i_prisesNumber, boolean i_unused4, boolean i_unused5)
	{
		m_fullPageBg = i_fullPageBg;
		m_prisesPageBg = i_prisesPageBg;
		m_prisesContainerThumbId = i_prisesContainerThumbId;
		m_prisePrefix = i_prisePrefix;
		m_priseShadowPrefix = i_priseShadowPrefix;
		m_prisesNumber = i_prisesNumber;
	}
}
