package com.obdavik.tech.babypuzzles_animals.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * The start: launches the app as a phone's launcher would, on a landscape phone, and lets the
 * splash run until the app itself opens the main menu. Run by name: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Host.registerSounds();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("obdavik.tech.babypuzzles_animals.ads", CSplashScreen.class.getName());
		Activity splash = Robolectric.buildActivity(CSplashScreen.class, launch).setup().get();

		// the splash's own timeline ends with the ad decision at 8100 ms
		long started = SystemClock.uptimeMillis();
		Intent next = null;
		boolean shot = false;
		while (next == null && SystemClock.uptimeMillis() - started < 30000) {
			if (!shot && SystemClock.uptimeMillis() - started >= 7000) {
				show(splash, "splash");
				shot = true;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			next = shadowOf(splash).getNextStartedActivity();
		}
		if (next == null) {
			throw new AssertionError("the splash never opened the next screen");
		}
		System.out.println("after " + (SystemClock.uptimeMillis() - started) + " ms the splash opened " + next.getComponent().getClassName() + (splash.isFinishing() ? " and finished" : ""));

		Activity menu = Robolectric.buildActivity(BabyPuzzles.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		show(menu, "main_menu");
	}

	private static void show(Activity activity, String name) throws Exception {
		Host.printViews(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
		Host.screenshot(name, activity.getWindow().getDecorView());
	}
}
