/*
 * Picks one promoted app at random, weighted toward apps not yet shown or installed, and builds a
 * clickable icon view with a store badge for it. The weights live in m_appShowWeight, an array
 * parallel to the ad list, and are recomputed at construction and after each tap on an ad. Once
 * every app is shown or installed, the shown flags are reset so the rotation starts over. The list
 * must hold at least one ad, because getAppAd falls back to its first entry.
 */
package com.obdavik.tech.adsutils;

import android.app.Activity;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdavik.tech.general.utils.AnalyticsLogger;
import com.obdavik.tech.general.utils.RandomService;

import java.util.ArrayList;

public class AppAdsProvider
{
	/**
	 * Each pair holds an ad and its relative base weight, in the same index order as
	 * m_appShowWeight.
	 */
	ArrayList<Pair<AppAd, Integer> > m_originalAppAdd;
	int m_addImageWidth;
	int m_addImageHeight;
	Activity m_context;
	Integer[] m_appShowWeight;
	ObdavikAdsServices m_services;
	AnalyticsLogger m_analyticsLogger;
	AppAd m_lastProvidedAd;
	boolean m_isFullVersion;
	RandomService	m_randomService;
	/**
	 * Drawable resource for the badge; setPlayBadge changes it only for views built after the
	 * call.
	 */
	int m_playBadge;
	//=======================================================================//
	public AppAdsProvider(ArrayList<Pair<AppAd, Integer> > appAds, int adImageWidth, int adImageHeight, int playBadge, Activity parentPage, boolean isFullVersion)
	{
		m_addImageWidth = adImageWidth;
		m_addImageHeight = adImageHeight;
		m_context = parentPage;
		m_originalAppAdd = appAds;
		m_services = new ObdavikAdsServices(parentPage);
		m_analyticsLogger = new AnalyticsLogger(parentPage);
		m_lastProvidedAd = null;
		m_isFullVersion = isFullVersion;
		m_randomService = new RandomService();
		m_playBadge = playBadge;
		// Sized once from the list, so the list must keep this length for the provider's lifetime.
		m_appShowWeight = new Integer[appAds.size()];
		updateAppsAdShowWeight();
	}

	//=======================================================================//
	private void updateAppsAdShowWeight()
    {
	    // Resetting first means that, after a full cycle, the weights below come from cleared
	    // shown flags; installed apps still get weight 0.
	    if (allAppsWereShownOrInstalled())
	    {
	    	resetAppShowSettings();
	    }

	    for (int index = 0; index < m_originalAppAdd.size(); index++)
	    {
	    	Pair<AppAd, Integer> app = m_originalAppAdd.get(index);
	    	String appName = app.first.m_appName;
	    	boolean wasShown = m_services.appAdWasShown(appName) == true || m_services.isAppInstalled(app.first.m_appPackageName) == true;
	    	// For example, base weight 3 gives 300 while the app is unshown and 0 once it is shown
	    	// or installed, which drops it from the draw.
	    	Integer weight = wasShown == true ? 0 : app.second * 100;
	    	m_appShowWeight[index] = weight;
	    }
    }

	//=======================================================================//
	private boolean allAppsWereShownOrInstalled()
    {
	    for (Pair<AppAd, Integer> app : m_originalAppAdd)
	    {
	    	String appName = app.first.m_appName;
	    	boolean wasShown = m_services.appAdWasShown(appName) == true || m_services.isAppInstalled(app.first.m_appPackageName) == true;
	    	if (wasShown == false)
	    	{
	    		return false;
	    	}
	    }
	    return true;
    }

	//=======================================================================//
	private void resetAppShowSettings()
	{
	    for (Pair<AppAd, Integer> app : m_originalAppAdd)
		{
			String appName = app.first.m_appName;
			m_services.resetAppAdShow(appName);
		}
    }
	
	//=======================================================================//
	private boolean allAdsWereShown()
    {
	    for (Pair<AppAd, Integer> app : m_originalAppAdd)
		{
			String appName = app.first.m_appName;
			boolean wasShown = m_services.appAdWasShown(appName);
			if (wasShown == false)
			{
				return false;
			}
		}
	    return true;
    }

	//=======================================================================//
	public RelativeLayout getAppAd()
	{
		Log.i("", "getAppAd: started");
		int overallWeight = getOverallWeight();
		// Math.max keeps the upper bound at 0 when every weight is 0, for example when all apps
		// are installed.
		int rand = RandomService.rand(0, Math.max(overallWeight - 1, 0));
		Log.i("", "getAppAd: overallWeight = " + overallWeight + ", rand = " + rand);

		RelativeLayout rl = new RelativeLayout(m_context);
		rl.setLayoutParams(new RelativeLayout.LayoutParams(m_addImageWidth, m_addImageHeight));

		// Cleared so the fallback below can tell whether the cumulative scan picked anything.
		m_lastProvidedAd = null;
		int currentSum = 0;
		// Cumulative scan: with weights [200, 0, 300] and rand 250, index 0 fails (250 < 200 is
		// false, sum becomes 200), index 1 fails (sum stays 200), and index 2 matches (250 < 500).
		// A zero-weight entry can never match.
		for (int index = 0; index < m_appShowWeight.length; index++)
		{
			if (rand < currentSum + m_appShowWeight[index])
			{
				m_lastProvidedAd = m_originalAppAdd.get(index).first;
				break;
			}
			currentSum += m_appShowWeight[index];
		}
		// Reached when all weights are 0; the first ad is then shown whatever its state.
		if (m_lastProvidedAd == null)
		{
			m_lastProvidedAd = m_originalAppAdd.get(0).first;
		}

		Log.i("", "getAppAd: app to show add for is " + m_lastProvidedAd.m_appName);
		// add icon
		Log.i("", "getAppAd; image width = "+m_addImageWidth + ", height = " + m_addImageHeight);
		final AppAd appAd = m_lastProvidedAd;
		ImageView adIcon = new ImageView(m_context);
		adIcon.setBackgroundResource(m_lastProvidedAd.m_appAdIcon);
		
		RelativeLayout.LayoutParams adIconParams = new RelativeLayout.LayoutParams(m_addImageWidth, m_addImageHeight);
		adIcon.setLayoutParams(adIconParams);
		// In the full version, or when the service declines click ads, the icon reacts only to a
		// long press, so a single tap does not open the store.
		if (m_isFullVersion == false && m_services.shallShowObdavikAdOnClick() == true)
		{
			// The handler keeps the app this view was built for, so after a later getAppAd call
			// an older view still opens its own app.
			adIcon.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					m_services.showAppAtMarket(appAd.m_appPackageName);
					m_services.setAppAdShow(appAd.m_appName);
					// Recomputes the weights after the shown flag is set, so the next getAppAd
					// call sees the change.
					updateAppsAdShowWeight();
					m_analyticsLogger.logEvent("AdsProvider", "app", appAd.m_appName);
				}
			});
		}
		else
		{
			adIcon.setOnLongClickListener(new View.OnLongClickListener()
            {
				@Override
				public boolean onLongClick(View v)
				{
					m_services.showAppAtMarket(appAd.m_appPackageName);
					m_services.setAppAdShow(appAd.m_appName);
					updateAppsAdShowWeight();
					m_analyticsLogger.logEvent("AdsProvider", "app", appAd.m_appName);
					return true;
				}
				
			});
		}
		rl.addView(adIcon);
		
		// Play badge
		int width = m_addImageWidth * 70 / 100;
		int height = width * 250 / 646;
		int left = (m_addImageWidth - width) / 2;
		int top = m_addImageHeight - height;

		ImageView imageView = new ImageView(m_context);
		imageView.setBackgroundResource(m_playBadge);
		RelativeLayout.LayoutParams rulls = new RelativeLayout.LayoutParams(width, height);
		rulls.setMargins(left, top, 0, 0);
		rl.addView(imageView, rulls);
		
		return rl;
	}
	
	//=======================================================================//
	private int getOverallWeight()
	{
		int total = 0;
		for (Integer weight : m_appShowWeight)
		{
			total += weight;
		}
		return total;
	}
	
	//=======================================================================//
	public void setPlayBadge(int playBadge)
	{
		m_playBadge = playBadge;
	}
}
