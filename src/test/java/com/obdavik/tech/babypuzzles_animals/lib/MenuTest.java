/*
 * Robolectric tests drive the splash screen and the main menu on a landscape 1280 by 720 dp
 * screen, and check what each tap or back press starts, stores or shows. Controls are found
 * through button() by the drawable they display. The clock is moved with Host.idle, so timed steps
 * are checked both before and after they are due. Started intents are read from the activity's
 * shadow, and the apps page from the latest shown dialog.
 */
package com.obdavik.tech.babypuzzles_animals.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obdavik.tech.babybuzzlesanimal.lib.R;
import com.obdavik.tech.general.utils.ApplicationUtils;
import com.obdavik.tech.general.utils.CExamAudioPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import obdavik.smart.tech.baby.puzzles.services.CApplicationController;
import obdavik.smart.tech.baby.puzzles.services.ILesson;

/** Jobs 1 to 8: the splash and the main menu's buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class MenuTest {

	private static final String MARKET = "market://details?id=";

	@Before
	public void setUp() throws Exception {
		Host.reset();
		Host.registerSounds();
	}

	@Test
	public void startCountsLaunchThenOpensMenuAndFinishes() {
		Activity splash = Robolectric.buildActivity(CSplashScreen.class).setup().get();
		assertEquals(1, CApplicationController.instance(splash).getLaunchTimes());
		// At 7900 ms nothing has been started yet, and by 8200 ms the menu has been, so the
		// splash's hand-off must fall between the two.
		Host.idle(7900);
		assertNull(shadowOf(splash).getNextStartedActivity());
		Host.idle(300);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(BabyPuzzles.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void splashLeftEarlyOpensNothingLater() {
		ActivityController<CSplashScreen> splash = Robolectric.buildActivity(CSplashScreen.class).setup();
		Host.idle(1000);
		// The test presses back at 1000 ms, tears the activity down fully, then waits 9000 ms
		// more. That is well past the 8200 ms by which the previous test sees the menu open, yet
		// nothing may be started.
		splash.get().onBackPressed();
		splash.pause().stop().destroy();
		Host.idle(9000);
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	@Test
	public void menuShowsPlayAndFiveButtons() {
		BabyPuzzles menu = menu();
		for (int background : new int[] { R.drawable.play, R.drawable.more_apps_icon_animation, R.drawable.rate_us,
				R.drawable.sound_on, R.drawable.music_on, R.drawable.purchased }) {
			View button = button(menu, background);
			assertTrue(button.isShown());
			assertTrue(button.getWidth() > 0 && button.getHeight() > 0);
		}
	}

	@Test
	public void playOpensLessonOnAnimals() {
		BabyPuzzles menu = menu();
		// The section is set to another value first, so the ANIMALS check proves the tap set it
		// rather than finding it already there.
		BabyPuzzlesLesson.s_sectionType = ILesson.TSectionType.CARS;
		button(menu, R.drawable.play).performClick();
		assertEquals(BabyPuzzlesLesson.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertEquals(ILesson.TSectionType.ANIMALS, BabyPuzzlesLesson.s_sectionType);
	}

	@Test
	public void musicButtonFlipsStoredSettingAndIcon() {
		BabyPuzzles menu = menu();
		View music = button(menu, R.drawable.music_on);
		// Two taps check both directions, off and then back on, for the stored setting and for the
		// icon alike.
		music.performClick();
		assertFalse(ApplicationUtils.isMusicOn());
		assertEquals(R.drawable.music_off, Host.resource(music));
		music.performClick();
		assertTrue(ApplicationUtils.isMusicOn());
		assertEquals(R.drawable.music_on, Host.resource(music));
	}

	@Test
	public void soundButtonFlipsFlagAndIconAndSilences() {
		final List<ShadowMediaPlayer> players = new ArrayList<>();
		// Records the shadow of every MediaPlayer created. Clearing the list after the menu is
		// built means only players made by the taps below are counted.
		ShadowMediaPlayer.setCreateListener((MediaPlayer player, ShadowMediaPlayer shadow) -> players.add(shadow));
		BabyPuzzles menu = menu();
		View sound = button(menu, R.drawable.sound_on);
		players.clear();
		sound.performClick();
		// Turning sound off creates exactly one player, and afterwards a tap on Play creates none.
		assertEquals(1, players.size());
		assertFalse(CExamAudioPlayer.isSoundOn());
		assertEquals(R.drawable.sound_off, Host.resource(sound));

		players.clear();
		button(menu, R.drawable.play).performClick();
		assertTrue(players.isEmpty());

		sound.performClick();
		assertTrue(CExamAudioPlayer.isSoundOn());
		assertEquals(R.drawable.sound_on, Host.resource(sound));
	}

	@Test
	public void rateUsOpensThisAppsListing() {
		BabyPuzzles menu = menu();
		button(menu, R.drawable.rate_us).performClick();
		Intent listing = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, listing.getAction());
		// The listing must be the app's own package, the same one Start names in its launch
		// intent.
		assertEquals(MARKET + "obdavik.tech.babypuzzles_animals.ads", listing.getDataString());
	}

	@Test
	public void removeAdsGoesThroughBillingAndStaysFree() {
		BabyPuzzles menu = menu();
		button(menu, R.drawable.purchased).performClick();
		// The purchase attempt must be logged as "IAP-Failure" and must leave the app without the
		// full version.
		assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("IAP-Failure")));
		assertFalse(CApplicationController.instance(menu).isFullVersion());
	}

	@Test
	public void moreAppsOpensPageAndTappedAppsSortLast() {
		BabyPuzzles menu = menu();
		View moreApps = button(menu, R.drawable.more_apps_icon_animation);
		moreApps.performClick();
		// The page must hold fifteen clickable icons. Each tap opens a listing whose package, cut
		// after MARKET, the controller must then report as shown, and each icon's resource id is
		// kept.
		List<ImageView> apps = apps(ShadowDialog.getLatestDialog());
		assertEquals(15, apps.size());
		Set<Integer> shown = new HashSet<>();
		for (ImageView app : apps) {
			app.performClick();
			String packageName = shadowOf(menu).getNextStartedActivity().getDataString().substring(MARKET.length());
			assertTrue(CApplicationController.instance(menu).appAdWasShown(packageName));
			shown.add(icon(app));
		}

		ShadowDialog.getLatestDialog().dismiss();
		Host.idle(1100);
		moreApps.performClick();
		// Reopened after dismissal and 1100 ms, the page must show none of the icons tapped
		// before.
		for (ImageView app : apps(ShadowDialog.getLatestDialog())) {
			assertFalse(shown.contains(icon(app)));
		}
	}

	@Test
	public void backOpensAppsPageFourTimesThenLeaves() {
		BabyPuzzles menu = menu();
		// Each of the first four back presses shows one more dialog and keeps the menu open. The
		// fifth shows no new dialog and finishes the activity.
		for (int i = 1; i <= 4; i++) {
			menu.onBackPressed();
			assertEquals(i, ShadowDialog.getShownDialogs().size());
			assertFalse(menu.isFinishing());
		}
		menu.onBackPressed();
		assertEquals(4, ShadowDialog.getShownDialogs().size());
		assertTrue(menu.isFinishing());
	}

	/**
	 * Builds the menu through create, start and resume, then gives it 100 ms of clock before it is
	 * used.
	 */
	private static BabyPuzzles menu() {
		BabyPuzzles menu = Robolectric.buildActivity(BabyPuzzles.class).setup().get();
		Host.idle(100);
		return menu;
	}

	/**
	 * The resource id the drawable was created from identifies an app icon across page openings,
	 * where the ImageView objects themselves differ.
	 */
	private static int icon(ImageView i_view) {
		return shadowOf(i_view.getDrawable()).getCreatedFromResId();
	}

	/** The main menu's control that shows i_background. */
	private static View button(Activity i_menu, int i_background) {
		View button = Host.find(i_menu.findViewById(R.id.main_layout), i_background);
		// A failed lookup names the resource, for example "no button shows rate_us".
		assertNotNull("no button shows " + i_menu.getResources().getResourceEntryName(i_background), button);
		return button;
	}

	/** The app icons on the apps page. */
	private static List<ImageView> apps(Dialog i_page) {
		assertNotNull(i_page);
		assertTrue(i_page.isShowing());
		List<ImageView> apps = new ArrayList<>();
		collect(i_page.getWindow().getDecorView(), apps);
		return apps;
	}

	private static void collect(View i_view, List<ImageView> i_apps) {
		// The walk is depth-first in child order, so icons come in layout order. Images without a
		// drawable or without a click listener are skipped.
		if (i_view instanceof ImageView && ((ImageView) i_view).getDrawable() != null && i_view.hasOnClickListeners()) {
			i_apps.add((ImageView) i_view);
		}
		if (i_view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) i_view).getChildCount(); i++) {
				collect(((ViewGroup) i_view).getChildAt(i), i_apps);
			}
		}
	}
}
