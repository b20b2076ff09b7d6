// Stand-in for the ad network's mediation (not rebuilt here): it shows no ad and no banner. A
// full-page request reports onOpen() and then onClose() at once, since the app moves on through
// those callbacks.
package com.obdavik.tech.monetization;

import android.content.Context;
import android.widget.RelativeLayout;

import com.obdavik.tech.general.utils.FullPageAdListener;

public class AdsMediator {
	public enum AdEngineType { ADMOB }

	private static AdsMediator s_instance = null;

	public static AdsMediator getInstance(Context i_context) {
		if (s_instance == null) {
			s_instance = new AdsMediator();
		}
		return s_instance;
	}

	public static AdsMediator getInstance(Context i_context, AdEngineType[] i_engines) {
		return getInstance(i_context);
	}

	private AdsMediator() {
	}

	public void requestNewSalamuAlikumAd(boolean i_force) {
	}

	public void requestNewFullPageAd(boolean i_force) {
	}

	public void disableAds() {
	}

	public void enableAds() {
	}

	public void createBanner(RelativeLayout i_layout, boolean i_atBottom) {
	}

	public void hideBanner(boolean i_animate) {
	}

	public void showBanner(boolean i_animate) {
	}

	public int getBannerHeight() {
		return 0;
	}

	public void loadFullPageAd(FullPageAdListener i_listener) {
		i_listener.onOpen();
		i_listener.onClose();
	}

	/**
	 * The percent is the chance of showing an ad; none is ever shown, and the callbacks come
	 * whatever it is.
	 */
	public void randomlyLoadFullPageAd(FullPageAdListener i_listener, int i_percent) {
		loadFullPageAd(i_listener);
	}
}
