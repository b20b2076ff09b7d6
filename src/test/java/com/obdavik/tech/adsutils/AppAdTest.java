/*
 * Checks the order that sorting AppAd objects gives against real package state: two apps are
 * installed through the package manager shadow, two are marked shown through ObdavikAdsServices,
 * and five ads of two weights are sorted and their names compared.
 */
package com.obdavik.tech.adsutils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.obdavik.tech.babypuzzles_animals.lib.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The order the apps page sorts its apps in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class AppAdTest {

	@Before
	public void setUp() throws Exception {
		Host.reset();
		Host.registerSounds();
	}

	@Test
	public void newAppsFirstHeavierFirstThenShownThenInstalled() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		install(activity, "installed");
		install(activity, "both");
		ObdavikAdsServices services = new ObdavikAdsServices(activity);
		services.setAppAdShow("shown");
		services.setAppAdShow("both");
		List<AppAd> ads = new ArrayList<>();
		for (String name : new String[] { "both", "installed", "shown", "light", "heavy" }) {
			// Each name is also the third argument, so the installs and shown marks above apply to
			// these ads; only "light" weighs 5, the rest weigh 20.
			ads.add(new AppAd(name, 0, name, name.equals("light") ? 5 : 20, activity));
		}
		Collections.sort(ads);
		List<String> order = new ArrayList<>();
		for (AppAd ad : ads) {
			order.add(ad.m_appName);
		}
		// Unmarked ads lead, the heavier (20) before the lighter (5); then the one only shown,
		// then the one only installed, then the one that is both.
		assertEquals(Arrays.asList("heavy", "light", "shown", "installed", "both"), order);
	}

	private static void install(Activity i_activity, String i_package) {
		PackageInfo info = new PackageInfo();
		info.packageName = i_package;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = i_package;
		shadowOf(i_activity.getPackageManager()).installPackage(info);
	}
}
