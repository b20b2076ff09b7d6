/*
 * Checks what each library part does when another app opens it over a running main menu: the flag
 * dialog, the princess dress page, the app ad, the pop-up ad and the surprise page. setUp resets
 * the shared statics, starts the menu and keeps its CApplicationController, which the tests use to
 * seed and read stored state. A fresh PrincessDressActivity or a second reset shows what was kept
 * in storage rather than in memory. The helpers walk dialog layouts and map drawables and market
 * links back to names.
 */
package com.obdavik.tech.babypuzzles_animals.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.util.Pair;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdavik.tech.adsutils.AppAd;
import com.obdavik.tech.adsutils.AppAdsProvider;
import com.obdavik.tech.adsutils.ObdavikAppAddsPage;
import com.obdavik.tech.babybuzzlesanimal.lib.R;
import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.princess_activities.lib.PrincessDressActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import obdavik.smart.tech.baby.puzzles.services.CApplicationController;
import obdavik.smart.tech.baby.puzzles.services.GeneralServices;
import obdavik.smart.tech.baby.puzzles.services.ILesson;

/**
 * The parts made for other apps, each opened over a running main menu as another app would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class LibraryTest {

	private BabyPuzzles m_menu;
	private CApplicationController m_controller;

	@Before
	public void setUp() throws Exception {
		Host.reset();
		Host.registerSounds();
		m_menu = Robolectric.buildActivity(BabyPuzzles.class).setup().get();
		// The controller through which tests mark ads shown, finish questions and move surprises
		// on.
		m_controller = CApplicationController.instance(m_menu);
	}

	@Test
	public void pickedFlagBecomesTheLanguageIsKeptAndTheListenerHears() throws Exception {
		// A one-element array, so the listener lambda can count its calls.
		final int[] heard = {0};
		new FlagDialog(m_menu, () -> heard[0]++).loadFlagsPopUp(R.drawable.all_apps_pop_up_bg_landscape, R.drawable.play_bg, 640, 4);
		Dialog dialog = ShadowDialog.getLatestDialog();
		for (View view : views(dialog.getWindow().getDecorView())) {
			// Clicks the ImageView whose drawable came from flag_de.
			if (view instanceof ImageView && res(((ImageView) view).getDrawable()) == R.drawable.flag_de) {
				view.performClick();
			}
		}
		assertEquals(1, heard[0]);
		assertFalse(dialog.isShowing());
		// Drops the in-memory instances, so the index 2 must come from what the pick stored.
		Host.reset();
		assertEquals(2, CApplicationController.instance(m_menu).m_languageService.getCurrentflagIndex());
	}

	@Test
	public void princessWearsADroppedPartKeepsItAndBackClosesAndTells() {
		final int[] finished = {0};
		new PrincessDressActivity(m_menu, () -> finished[0]++).StartActivity();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewGroup page = page(dialog);
		// The shelf's crown and the crown's place on the princess are reached by fixed child
		// positions, so a layout change moves them.
		View crown = ((ViewGroup) ((ViewGroup) ((ViewGroup) page.getChildAt(0)).getChildAt(0)).getChildAt(0)).getChildAt(1);
		View crownPlace = ((ViewGroup) page.getChildAt(1)).getChildAt(5);
		crown.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// The crown and its place are the only views told the drag ended.
		Host.drop(crownPlace, crown, crown, crownPlace);
		assertEquals(drawable("crn_1"), crownPlace.getTag(R.string.imageResIdKey));
		// A fresh instance with no listener reads the stored index, so 1 shows the crown was kept.
		assertEquals(1, new PrincessDressActivity(m_menu, null).getDressPartRecentIndex(PrincessDressActivity.TDressPart.CROWN));

		// Child 2 of the page is the back button here; it must close the dialog and call the
		// listener once.
		page.getChildAt(2).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(1, finished[0]);

		// reopened, the worn crown dropped back on itself stays; dropped on a shelf item it is
		// taken off; the empty place dragged off throws nothing
		new PrincessDressActivity(m_menu, () -> finished[0]++).StartActivity();
		shadowOf(Looper.getMainLooper()).idle();
		page = page(ShadowDialog.getLatestDialog());
		crownPlace = ((ViewGroup) page.getChildAt(1)).getChildAt(5);
		crownPlace.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		Host.drop(crownPlace, crownPlace);
		assertEquals(drawable("crn_1"), Host.resource(crownPlace));
		assertEquals(1, new PrincessDressActivity(m_menu, null).getDressPartRecentIndex(PrincessDressActivity.TDressPart.CROWN));
		View glasses = ((ViewGroup) ((ViewGroup) ((ViewGroup) page.getChildAt(0)).getChildAt(0)).getChildAt(1)).getChildAt(1);
		crownPlace.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		Host.drop(glasses, crownPlace);
		// Taken off means a stored index of 0.
		assertEquals(0, new PrincessDressActivity(m_menu, null).getDressPartRecentIndex(PrincessDressActivity.TDressPart.CROWN));
		int children = page.getChildCount();
		crownPlace.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// The page hears the drag start, then the drop lands on the page itself; no view may be
		// added or left behind.
		page.dispatchDragEvent(Host.dragEvent(DragEvent.ACTION_DRAG_STARTED, 0, 0, crownPlace));
		Host.drop(page, crownPlace, page);
		assertEquals(children, page.getChildCount());
		// the empty shirt place tapped twice keeps its outline
		View shirtPlace = Host.find(page.getChildAt(1), R.drawable.sht_11);
		for (int i = 0; i < 2; i++) {
			shirtPlace.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
			Host.drop(shirtPlace, shirtPlace);
		}
		assertEquals(R.drawable.sht_11, Host.resource(shirtPlace));
	}

	@Test
	public void appAdNeverPicksAnAppThatIsShownOrInstalledWhileOneIsNot() {
		// Dino marked shown and cars installed leave animals as the only app that is neither, so
		// 1000 picks must all show its icon.
		m_controller.setAppAdShow("dino_coloring");
		shadowOf(m_menu.getPackageManager()).addPackage(ObdavikAppAddsPage.CARS_COLORING);
		AppAdsProvider provider = provider();
		for (int i = 0; i < 1000; i++) {
			assertEquals(R.drawable.animals_color, Host.resource(((ViewGroup) provider.getAppAd()).getChildAt(0)));
		}
	}

	@Test
	public void appAdTapOrLongPressOpensItsListingAndMarksItShown() {
		AppAdsProvider provider = provider();
		View first = ((ViewGroup) provider.getAppAd()).getChildAt(0);
		// Keeps asking for ads until the shown icon differs from first's, so first becomes an
		// older icon.
		while (Host.resource(((ViewGroup) provider.getAppAd()).getChildAt(0)) == Host.resource(first)) {
		}
		// the ads edition takes a long press until 20 questions are played, then a tap; an older
		// icon still opens its own app after a newer pick
		String pressed = listing(first, false);
		// The listing opened must belong to the icon that was pressed.
		assertEquals(Host.resource(first), pressed.equals("dino_coloring") ? R.drawable.dino_colors : pressed.equals("cars_coloring") ? R.drawable.cars_color : R.drawable.animals_color);
		for (int i = 0; i < 20; i++) {
			m_controller.finishQuestion(ILesson.TSectionType.ANIMALS, 1, i, 3);
		}
		String tapped = listing(((ViewGroup) provider.getAppAd()).getChildAt(0), true);
		// pressed is now marked shown, so the next pick avoids it while another app is neither
		// shown nor installed.
		assertNotEquals(pressed, tapped);
		assertTrue(m_controller.appAdWasShown(pressed) && m_controller.appAdWasShown(tapped));
	}

	@Test
	public void popUpAdTapOpensTheAppsListing() {
		new ObdavikAppAddsPage(m_menu, false).ShowPopUpAd(R.layout.main_menu, new AppAd("fireman", R.drawable.fireman_ad, ObdavikAppAddsPage.FIREMAN, m_menu));
		page(ShadowDialog.getLatestDialog()).performClick();
		// The tap starts an activity whose data is the market link with the app's package as id.
		assertEquals("market://details?id=" + ObdavikAppAddsPage.FIREMAN, shadowOf(m_menu).getNextStartedActivity().getDataString());
	}

	@Test
	public void surpriseButtonOpensThePageAndATapWinsTheNextPrize() {
		RelativeLayout layout = m_menu.findViewById(R.id.main_layout);
		new GeneralServices(m_menu).AddSurpriseButton(layout, R.drawable.present_1, 100, 15, 0, 0, 15, RelativeLayout.ALIGN_PARENT_BOTTOM, null,
				R.drawable.play_bg, R.drawable.sec_bg, R.drawable.present_2, "kid_stk_", "ani_", R.layout.main_menu, R.id.main_layout);
		// One move before opening, so the tap on the page wins the second prize.
		m_controller.moveToNextSurprise();
		layout.getChildAt(layout.getChildCount() - 1).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ViewGroup page = page(dialog);
		page.getChildAt(0).performClick();
		assertEquals(2, m_controller.getNextSurpriseIndex());
		// Child 1 now shows prize kid_stk_2 and child 2 the shadow ani_3, as the third is still to
		// win.
		assertEquals(drawable("kid_stk_2"), Host.resource(page.getChildAt(1)));
		assertEquals(drawable("ani_3"), Host.resource(page.getChildAt(2)));
	}

	/** Three apps of the ads page, one weight each. */
	private AppAdsProvider provider() {
		// Three apps of equal weight 1; none is shown or installed unless a test marks it first.
		ArrayList<Pair<AppAd, Integer>> apps = new ArrayList<>();
		apps.add(new Pair<>(new AppAd("dino_coloring", R.drawable.dino_colors, ObdavikAppAddsPage.DINO_COLORING, m_menu), 1));
		apps.add(new Pair<>(new AppAd("cars_coloring", R.drawable.cars_color, ObdavikAppAddsPage.CARS_COLORING, m_menu), 1));
		apps.add(new Pair<>(new AppAd("animals_coloring", R.drawable.animals_color, ObdavikAppAddsPage.ANIMALS_COLORING, m_menu), 1));
		return new AppAdsProvider(apps, 200, 200, R.drawable.google_play_badge, m_menu, false);
	}

	/** Taps or long-presses the ad's icon; the app name whose listing opened. */
	private String listing(View icon, boolean tap) {
		// The icon must be clickable only in tap mode; long-press mode leaves it unclickable.
		assertEquals(tap, icon.isClickable());
		if (tap) {
			icon.performClick();
		}
		else {
			icon.performLongClick();
		}
		// Reads the id query parameter of the last started activity's link; any id other than dino
		// or cars is taken as animals_coloring.
		String id = shadowOf(m_menu).getNextStartedActivity().getData().getQueryParameter("id");
		return id.equals(ObdavikAppAddsPage.DINO_COLORING) ? "dino_coloring" : id.equals(ObdavikAppAddsPage.CARS_COLORING) ? "cars_coloring" : "animals_coloring";
	}

	/** The part's own layout: the last view its dialog added. */
	private static ViewGroup page(Dialog dialog) {
		ViewGroup content = dialog.findViewById(android.R.id.content);
		return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
	}

	private int drawable(String name) {
		// Looks a drawable id up by its resource name through ImageService.
		return ImageService.getImageThumbId(m_menu, name);
	}

	private static int res(android.graphics.drawable.Drawable drawable) {
		// 0 for no drawable, else the resource the shadow records it was created from.
		return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
	}

	private static ArrayList<View> views(View root) {
		ArrayList<View> all = new ArrayList<>();
		all.add(root);
		// Depth-first, each view before its children; the loop ends at once for a view that is not
		// a ViewGroup.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			all.addAll(views(((ViewGroup) root).getChildAt(i)));
		}
		return all;
	}
}
