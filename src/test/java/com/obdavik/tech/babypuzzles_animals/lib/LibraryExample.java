/*
 * Renders each library part over a running main menu and, through Host, prints its view tree and
 * writes a PNG into target/, with native graphics so the screenshots hold drawn pixels. It asserts
 * nothing: the flag dialog, the princess dress page, an app ad, a pop-up ad and the surprise page
 * are opened in turn and captured as they show.
 */
package com.obdavik.tech.babypuzzles_animals.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obdavik.tech.adsutils.AppAd;
import com.obdavik.tech.adsutils.AppAdsProvider;
import com.obdavik.tech.adsutils.ObdavikAppAddsPage;
import com.obdavik.tech.babybuzzlesanimal.lib.R;
import com.obdavik.tech.princess_activities.lib.PrincessDressActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import obdavik.smart.tech.baby.puzzles.services.GeneralServices;

/**
 * The parts made for other apps, each shown once over the running main menu as another app
 * would open it. Run by name: mvn -B test -Dtest=LibraryExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryExample {

	@Test
	public void showEachPart() throws Exception {
		// Sounds are registered before the menu starts, so media players know each clip's length.
		Host.registerSounds();
		Activity menu = Robolectric.buildActivity(BabyPuzzles.class).setup().get();
		RelativeLayout layout = menu.findViewById(R.id.main_layout);

		new FlagDialog(menu, () -> { }).loadFlagsPopUp(R.drawable.all_apps_pop_up_bg_landscape, R.drawable.play_bg, 640, 4);
		// Dialog parts are captured through the latest dialog's decor view, not the menu's.
		show("flag_dialog", ShadowDialog.getLatestDialog().getWindow().getDecorView());

		new PrincessDressActivity(menu, () -> { }).StartActivity();
		show("princess_dress", ShadowDialog.getLatestDialog().getWindow().getDecorView());

		ArrayList<Pair<AppAd, Integer>> apps = new ArrayList<>();
		apps.add(new Pair<>(new AppAd("dino_coloring", R.drawable.dino_colors, ObdavikAppAddsPage.DINO_COLORING, menu), 1));
		apps.add(new Pair<>(new AppAd("zoo_coloring", R.drawable.zoo_color_ad, ObdavikAppAddsPage.ZOO_COLORING, menu), 1));
		View ad = new AppAdsProvider(apps, 200, 200, R.drawable.google_play_badge, menu, false).getAppAd();
		((RelativeLayout.LayoutParams) ad.getLayoutParams()).setMargins(540, 460, 0, 0);
		layout.addView(ad);
		show("app_ad", menu.getWindow().getDecorView());

		new ObdavikAppAddsPage(menu, false).ShowPopUpAd(R.layout.main_menu, new AppAd("fireman", R.drawable.fireman_ad, ObdavikAppAddsPage.FIREMAN, menu));
		show("pop_up_ad", ShadowDialog.getLatestDialog().getWindow().getDecorView());

		new GeneralServices(menu).AddSurpriseButton(layout, R.drawable.present_1, 100, 15, 0, 0, 15, RelativeLayout.ALIGN_PARENT_BOTTOM, null,
				R.drawable.play_bg, R.drawable.sec_bg, R.drawable.present_2, "kid_stk_", "ani_", R.layout.main_menu, R.id.main_layout);
		// The surprise button is the layout's last child, the view AddSurpriseButton added.
		layout.getChildAt(layout.getChildCount() - 1).performClick();
		Dialog surprise = ShadowDialog.getLatestDialog();
		ViewGroup content = surprise.findViewById(android.R.id.content);
		((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0).performClick();
		show("surprise_page", surprise.getWindow().getDecorView());
	}

	private static void show(String name, View root) throws Exception {
		// Runs what falls due in the next 900 ms, such as animations and posted steps, before
		// printing and drawing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		Host.printViews(name, root);
		Host.screenshot(name, root);
	}
}
