/*
 * Drives the lesson activity through Robolectric as a child would: tapping or dragging the picture
 * onto shadows, moving the main looper clock on, pausing and recreating the activity. setUp hooks
 * every raw sound so m_played records each playback in order. The private helpers find the
 * picture, the strip of shadows and the page by view type and tag rather than by id. Counters are
 * written to the app's shared preferences before start() so a test can begin at a later stage.
 */
package com.obdavik.tech.babypuzzles_animals.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obdavik.tech.babybuzzlesanimal.lib.R;

import obdavik.smart.tech.baby.puzzles.services.CApplicationController;
import obdavik.smart.tech.baby.puzzles.services.CApplicationController.TDressPart;
import obdavik.smart.tech.baby.puzzles.services.ILesson.TSectionType;
import obdavik.smart.tech.baby.puzzles.services.QuestionPageData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/** The lesson: a question, what comes after it, the picture's sounds, the gifts and leaving. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class LessonTest {

	/**
	 * Raw ids in the order their playback first reached 1 ms, one entry per player.
	 */
	private final List<Integer> m_played = new ArrayList<>();
	/**
	 * An identity set, so two distinct players are never merged by equals; a player already in it
	 * is not counted again.
	 */
	private final Set<MediaPlayer> m_players = Collections.newSetFromMap(new IdentityHashMap<>());

	@Before
	public void setUp() throws Exception {
		Host.reset();
		Host.registerSounds();
		String app = RuntimeEnvironment.getApplication().getPackageName();
		for (Field field : R.raw.class.getFields()) {
			final int id = field.getInt(null);
			// Schedules a callback 1 ms into each sound's media info, which a player of that
			// resource runs once its playback gets there.
			ShadowMediaPlayer.getMediaInfo(DataSource.toDataSource("android.resource://" + app + "/" + id))
					.scheduleEventAtOffset(1, (player, shadow) -> {
						// an event can come more than once a playback: a player counts once
						if (m_players.add(player)) {
							m_played.add(id);
						}
					});
		}
	}

	@Test
	public void aQuestionFillsTheRightShadowAndBringsBackAMiss() {
		BabyPuzzlesLesson lesson = start();
		ImageView picture = picture(lesson);
		Object first = picture.getTag();

		// A miss: the wrong sound plays and the picture stays in place with the same tag.
		shadow(lesson, false).performClick();
		Host.idle(100);
		assertTrue(m_played.contains(R.raw.incorrect_peeb));
		assertEquals(View.VISIBLE, picture.getVisibility());
		assertEquals(first, picture.getTag());

		ImageView right = shadow(lesson, true);
		right.performClick();
		// A right match fills the shadow at once; after 1500 ms a different picture has come.
		assertTrue(filled(right));
		Host.idle(1500);
		assertNotEquals(first, picture.getTag());
		assertEquals(View.VISIBLE, picture.getVisibility());

		// dragged: a wrong drop, then the right one
		m_played.clear();
		drag(lesson, shadow(lesson, false));
		Host.idle(100);
		assertEquals(Arrays.asList(R.raw.incorrect_peeb), m_played);
		assertEquals(View.VISIBLE, picture.getVisibility());
		right = shadow(lesson, true);
		drag(lesson, right);
		assertTrue(filled(right));
		Host.idle(1500);

		// Two matches so far leave the question count at 0; the third right match below completes
		// the question, raising it to 1 with the chime.
		CApplicationController controller = CApplicationController.instance(lesson);
		assertEquals(0, controller.getPlayedQuestionsNumber());
		right = shadow(lesson, true);
		right.performClick();
		Host.idle(1500);
		assertEquals(1, controller.getPlayedQuestionsNumber());
		assertTrue(m_played.contains(R.raw.chime_flourish_01_01));
		LinearLayout strip = strip(lesson);
		// 5000 ms after the question a new strip object replaces the old one.
		Host.idle(5000);
		assertNotSame(strip, strip(lesson));
		assertFalse(filled(shadow(lesson, true)));
	}

	@Test
	public void aMissedDropPlaysTheMissOnceAndBringsThePictureBack() {
		BabyPuzzlesLesson lesson = start();
		ImageView picture = picture(lesson);
		m_played.clear();
		// Dropped on the page itself, not on a shadow, still counts as exactly one miss.
		drag(lesson, page(lesson));
		Host.idle(100);
		assertEquals(Arrays.asList(R.raw.incorrect_peeb), m_played);
		assertEquals(View.VISIBLE, picture.getVisibility());

		// let go where nothing takes it: only the end of the drag comes
		m_played.clear();
		// Even with no ACTION_DROP, the miss must play exactly once and the picture must come
		// back.
		drag(lesson, null);
		Host.idle(100);
		assertEquals(Arrays.asList(R.raw.incorrect_peeb), m_played);
		assertEquals(View.VISIBLE, picture.getVisibility());
	}

	@Test
	public void aLessonLeftWhileItWaitsGoesOnWhenBack() {
		ActivityController<BabyPuzzlesLesson> controller = Robolectric.buildActivity(BabyPuzzlesLesson.class).setup();
		BabyPuzzlesLesson lesson = controller.get();
		// left before the shadows and the picture come in
		controller.pause();
		Host.idle(5000);
		controller.resume();
		Host.idle(5000);
		ImageView right = shadow(lesson, true);
		assertEquals(View.VISIBLE, right.getVisibility());
		assertNotNull(Host.find(page(lesson), R.drawable.room_puzzles));

		// left in the wait after a match
		ImageView picture = picture(lesson);
		Object first = picture.getTag();
		right.performClick();
		// The 1500 ms wait passes while paused; within 100 ms of resume the next picture must be
		// showing.
		controller.pause();
		Host.idle(1500);
		controller.resume();
		Host.idle(100);
		assertNotEquals(first, picture.getTag());
		assertEquals(View.VISIBLE, picture.getVisibility());
		right = shadow(lesson, true);
		right.performClick();
		assertTrue(filled(right));
	}

	@Test
	public void afterAQuestionTheFourthWinsAStickerAndTheFifthStartsAMiniGame() {
		// Seeds the stored counter at 3, so the question solved next is the fourth, which shows
		// the sticker album with applause.
		played(3);
		BabyPuzzlesLesson lesson = start();
		solve(lesson);
		Dialog album = ShadowDialog.getLatestDialog();
		assertTrue(album.isShowing());
		assertTrue(m_played.contains(R.raw.applause));
		album.dismiss();
		Host.idle(5000);

		m_played.clear();
		solve(lesson);
		assertEquals(5, CApplicationController.instance(lesson).getPlayedQuestionsNumber());
		assertNotSame(album, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(m_played.contains(R.raw.applause));
	}

	@Test
	public void aPicturePlaysItsWordAndItsAnimalSound() throws Exception {
		BabyPuzzlesLesson lesson = start();
		// the picture that came played what the lesson holds for it, after the shadows' clicks
		Field data = BabyPuzzlesLesson.class.getDeclaredField("m_data");
		data.setAccessible(true);
		// Reads the sounds the lesson's question data holds for the shown picture's tag; none held
		// means none expected.
		Integer[] sounds = ((QuestionPageData) data.get(lesson)).m_questionSounds.get(picture(lesson).getTag());
		List<Integer> expected = sounds == null ? Collections.emptyList() : Arrays.asList(sounds);
		assertEquals(expected, m_played.subList(m_played.lastIndexOf(R.raw.multimedia_button_click_37) + 1, m_played.size()));

		m_played.clear();
		lesson.playImageSounds(R.drawable.ani_2);
		Host.idle(5000);
		// For ani_2 the word comes first and the animal sound second.
		assertEquals(Arrays.asList(R.raw.en_elephant, R.raw.elephant_sound), m_played);
	}

	@Test
	public void theFourteenthMatchUnlocksADressPartThatFliesToTheDressingIcon() {
		// Stored at 13, so the right match below is the fourteenth.
		prefs().edit().putInt("correct_matches", 13).commit();
		BabyPuzzlesLesson lesson = start();
		shadow(lesson, true).performClick();
		Host.idle(100);
		CApplicationController controller = CApplicationController.instance(lesson);
		TDressPart won = null;
		for (TDressPart part : TDressPart.values()) {
			if (controller.getDressPartLatestIndex(part) == 2) {
				won = part;
			}
		}
		assertNotNull(won);
		View gift = Host.find(page(lesson), MonkeyDressActivity.getPartImage(won, 2, lesson));
		View icon = Host.find(page(lesson), R.drawable.dress_puzzles);
		Host.idle(2700);
		// After 2700 ms the gift's centre, its layout position plus translation plus half its
		// size, must lie strictly inside the icon's bounds.
		float x = gift.getLeft() + gift.getTranslationX() + gift.getWidth() / 2f;
		float y = gift.getTop() + gift.getTranslationY() + gift.getHeight() / 2f;
		assertTrue(x > icon.getLeft() && x < icon.getRight() && y > icon.getTop() && y < icon.getBottom());
	}

	@Test
	public void theGiftsButtonOpensTheAlbumAndWinsNothing() {
		BabyPuzzlesLesson lesson = start();
		Host.find(page(lesson), R.drawable.stk_btn).performClick();
		Dialog album = ShadowDialog.getLatestDialog();
		assertTrue(album.isShowing());
		// Waits 1000 ms so an applause, had opening the album won a sticker, would have played.
		Host.idle(1000);
		assertFalse(m_played.contains(R.raw.applause));
	}

	@Test
	public void theBackButtonLeavesTheLesson() {
		BabyPuzzlesLesson lesson = start();
		Host.find(page(lesson), R.drawable.play_game_back).performClick();
		assertTrue(lesson.isFinishing());
	}

	@Test
	public void theLessonKeepsItsSectionWhenRecreated() {
		ActivityController<BabyPuzzlesLesson> controller = Robolectric.buildActivity(BabyPuzzlesLesson.class).setup();
		Bundle state = new Bundle();
		// Goes through pause, stop, save and destroy in the order the system uses before
		// recreating an activity.
		controller.pause().stop().saveInstanceState(state).destroy();
		// the static holds another section: only the saved state can bring the lesson's back
		BabyPuzzlesLesson.s_sectionType = TSectionType.CARS;
		BabyPuzzlesLesson lesson = Robolectric.buildActivity(BabyPuzzlesLesson.class).setup(state).get();
		assertEquals(TSectionType.ANIMALS, BabyPuzzlesLesson.s_sectionType);
		// The first shadow's tag names its picture resource, which must come from the animals set.
		String name = lesson.getResources().getResourceEntryName((Integer) strip(lesson).getChildAt(0).getTag());
		assertTrue(name, name.startsWith("ani_"));
	}

	private BabyPuzzlesLesson start() {
		// Setup, then 5000 ms, so the shadows and the picture have come in before a test touches
		// them.
		BabyPuzzlesLesson lesson = Robolectric.buildActivity(BabyPuzzlesLesson.class).setup().get();
		Host.idle(5000);
		return lesson;
	}

	private void solve(Activity i_lesson) {
		// Three right matches make one question; each waits 1500 ms for the next picture.
		for (int i = 0; i < 3; i++) {
			shadow(i_lesson, true).performClick();
			Host.idle(1500);
		}
	}

	private static SharedPreferences prefs() {
		// The preferences file the lesson reads its counters from, so values written here before
		// start() take effect.
		return RuntimeEnvironment.getApplication().getSharedPreferences("baby_puzzles_2", 0);
	}

	private static void played(int i_number) {
		prefs().edit().putInt("played_questions_counter", i_number).commit();
	}

	private static ViewGroup page(Activity i_lesson) {
		return i_lesson.findViewById(R.id.question_layout);
	}

	/** The picture to place: the page's own image that carries a picture id. */
	private static ImageView picture(Activity i_lesson) {
		// Scans only the page's direct children; the first ImageView with an Integer tag is the
		// picture, and with none the test fails.
		ViewGroup page = page(i_lesson);
		for (int i = 0; i < page.getChildCount(); i++) {
			if (page.getChildAt(i) instanceof ImageView && page.getChildAt(i).getTag() instanceof Integer) {
				return (ImageView) page.getChildAt(i);
			}
		}
		throw new AssertionError("no picture");
	}

	private static LinearLayout strip(Activity i_lesson) {
		ViewGroup page = page(i_lesson);
		// The first LinearLayout among the page's direct children holds the shadows.
		for (int i = 0; i < page.getChildCount(); i++) {
			if (page.getChildAt(i) instanceof LinearLayout) {
				return (LinearLayout) page.getChildAt(i);
			}
		}
		throw new AssertionError("no shadows");
	}

	/** An empty shadow that matches the picture (i_right) or not. */
	private static ImageView shadow(Activity i_lesson, boolean i_right) {
		LinearLayout strip = strip(i_lesson);
		Object picture = picture(i_lesson).getTag();
		for (int i = 0; i < strip.getChildCount(); i++) {
			ImageView shadow = (ImageView) strip.getChildAt(i);
			// Filled shadows are skipped; a shadow matches when its tag equals the picture's tag.
			if (!filled(shadow) && shadow.getTag().equals(picture) == i_right) {
				return shadow;
			}
		}
		throw new AssertionError("no such shadow");
	}

	private static boolean filled(ImageView i_shadow) {
		// Filled means the shadow's background was created from the resource id its tag holds, so
		// it shows its own picture.
		return Host.resource(i_shadow) == (Integer) i_shadow.getTag();
	}

	/** Touches the picture, which starts its drag, and drops it on i_target. */
	private static void drag(Activity i_lesson, View i_target) {
		ImageView picture = picture(i_lesson);
		long now = SystemClock.uptimeMillis();
		// ACTION_DOWN at (10, 10) starts the drag, which must hide the picture at once.
		picture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.INVISIBLE, picture.getVisibility());
		LinearLayout strip = strip(i_lesson);
		List<View> listeners = new ArrayList<>();
		for (int i = 0; i < strip.getChildCount(); i++) {
			listeners.add(strip.getChildAt(i));
		}
		// Every shadow, the strip and the page hear the end of the drag, as the system tells each
		// listening view.
		listeners.add(strip);
		listeners.add(page(i_lesson));
		// A null target sends only ACTION_DRAG_ENDED, as when the picture is let go over nothing
		// that accepts it.
		if (i_target == null) {
			for (View listener : listeners) {
				listener.dispatchDragEvent(Host.dragEvent(DragEvent.ACTION_DRAG_ENDED, 0, 0, picture));
			}
			return;
		}
		// Otherwise drops at the target's centre, then ends the drag on all listeners.
		Host.drop(i_target, picture, listeners.toArray(new View[0]));
	}
}
