/*
 * Holds one promoted app's name, icon resource, package and weight, and orders ads by how worth
 * showing they still are. Each comparison asks ObdavikAdsServices for the current install and
 * shown state of both apps, so a sort reflects that state at the time it runs.
 */
package com.obdavik.tech.adsutils;

import android.app.Activity;
import android.content.Context;

public class AppAd implements Comparable<AppAd>
{
	public String m_appName;
	public String m_appPackageName;
	public Integer m_appAdIcon;
	public Context m_context;
	public int     m_weight;
	public ObdavikAdsServices m_services;

	//========================Constructors====================================//
	public AppAd(String appName, Integer appAdIcon, String appPackageName, Activity context)
    {
	    m_appAdIcon = appAdIcon;
	    m_appPackageName = appPackageName;
	    m_appName = appName;
	    m_context = context;
	    m_weight = 10;
	    m_services = new ObdavikAdsServices(context);
    }

	//=======================================================================//
	public AppAd(String appName, Integer appAdIcon, String appPackageName, int weight, Activity context)
    {
	    m_appAdIcon = appAdIcon;
	    m_appPackageName = appPackageName;
	    m_appName = appName;
	    m_context = context;
	    m_weight = weight;
	    m_services = new ObdavikAdsServices(context);
    }

	//=======================================================================//
    @Override
    public int compareTo(AppAd other)
    {
    	boolean isInstalled = m_services.isAppInstalled(m_appPackageName);
    	boolean isOtherInstalled = m_services.isAppInstalled(other.m_appPackageName);
    	
    	boolean wasShown = m_services.appAdWasShown(m_appPackageName);
    	boolean otherWasShown = m_services.appAdWasShown(other.m_appPackageName);
    	
    	// Rank is 0 for an app neither installed nor shown, -2 if only shown, -4 if only installed
    	// and -6 if both; a higher rank sorts earlier.
    	int rank = (isInstalled == false ? 0 : -4) + (wasShown == false ? 0 : -2);
    	int otherRank = (isOtherInstalled == false ? 0 : -4) + (otherWasShown == false ? 0 : -2);

    	// A lower rank returns 1, which places this ad after the other. For example, an installed
    	// app (-4) against an app that was only shown (-2) yields 1.
    	if (rank < otherRank)
    	{
    		return 1;
    	}
    	else if (rank > otherRank)
    	{
    		return -1;
    	}

    	// In here ranks are equal, thus compare weight
    	if (m_weight >= other.m_weight)
    	{
    		return m_weight > other.m_weight ? -1 : 0;
    	}
    	return 1;
    }
}
