package com.obdavik.tech.adsutils;

import android.app.Activity;

import obdavik.smart.tech.baby.puzzles.services.CApplicationController;

/**
 * What the app ads ask about an advertised app. The application controller keeps these, so each
 * call is handed on to it.
 */
public class ObdavikAdsServices
{
	private CApplicationController m_applicationController;

	//=======================================================================//
	public ObdavikAdsServices(Activity context)
	{
		m_applicationController = CApplicationController.instance(context);
	}

	//=======================================================================//
	public boolean isAppInstalled(String packageName)
	{
		return m_applicationController.isAppInstalled(packageName);
	}

	//=======================================================================//
	public boolean appAdWasShown(String app)
	{
		return m_applicationController.appAdWasShown(app);
	}

	//=======================================================================//
	public void setAppAdShow(String app)
	{
		m_applicationController.setAppAdShow(app);
	}

	//=======================================================================//
	public void resetAppAdShow(String app)
	{
		m_applicationController.resetAppAdShow(app);
	}

	//=======================================================================//
	public void showAppAtMarket(String packageName)
	{
		m_applicationController.showAppAtMarket(packageName);
	}

	//=======================================================================//
	/**
	 * Whether a single tap on an app ad may open its store listing, by the controller's rule for
	 * the ads button.
	 */
	public boolean shallShowObdavikAdOnClick()
	{
		return m_applicationController.shallShowObdavikAdButton();
	}
}
