package obdavik.smart.tech.baby.puzzles.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obdavik.tech.babypuzzles_animals.lib.BabyPuzzlesLesson;
import com.obdavik.tech.babypuzzles_animals.lib.Host;
import com.obdavik.tech.general.utils.LanguageService;
import com.obdavik.tech.baby.buzzles.services.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

/**
 * The room, the monkey dress-up, the balloons, the face balloons and the rockets, opened from a
 * running lesson as the app opens them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class ActivitiesTest {

	private BabyPuzzlesLesson m_lesson;
	private QuestionPageData m_data;

	@Before
	public void setUp() throws Exception {
		Host.reset();
		Host.registerSounds();
		// frames come as the clock moves, not all at once: else a running animation eats the clock
		ShadowChoreographer.setPaused(true);
		m_lesson = Robolectric.buildActivity(BabyPuzzlesLesson.class).setup().get();
		Field data = BabyPuzzlesLesson.class.getDeclaredField("m_data");
		data.setAccessible(true);
		m_data = (QuestionPageData) data.get(m_lesson);
		// the room and dressing icons come after the question's pictures
		idle(3000);
	}

	@Test
	public void roomPlacesPiecesScrollsClosesAndTheLessonGoesOn() throws Exception {
		QuestionPageData.Question question = m_data.m_currentQuestion;
		ViewGroup room = openRoom();
		ViewGroup ribbon = (ViewGroup) room.getChildAt(1);

		Object first = piece(ribbon, 0).getTag(), second = piece(ribbon, 1).getTag();
		ribbon.getChildAt(4).performClick();
		assertEquals(second, piece(ribbon, 0).getTag());
		ribbon.getChildAt(3).performClick();
		assertEquals(first, piece(ribbon, 0).getTag());

		View shadow = place(room, piece(ribbon, 0));
		assertEquals(first, Host.resource(shadow));
		assertNotEquals(first, piece(ribbon, 0).getTag());

		while (piece(ribbon, 0) != null) {
			place(room, piece(ribbon, 0));
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		idle(2000);
		assertTrue(dialog.isShowing());
		idle(1500);
		assertFalse(dialog.isShowing());
		assertFalse(m_lesson.isFinishing());
		assertSame(question, m_data.m_currentQuestion);
	}

	@Test
	public void roomRibbonWrapsAroundBothWays() throws Exception {
		ViewGroup room = openRoom();
		ViewGroup ribbon = (ViewGroup) room.getChildAt(1);
		int pieces = ((ViewGroup) room.getChildAt(0)).getChildCount();

		// three pieces or more turn round the ribbon, the last before the first
		Object first = piece(ribbon, 0).getTag();
		ribbon.getChildAt(3).performClick();
		assertEquals(first, piece(ribbon, 1).getTag());
		ribbon.getChildAt(4).performClick();
		assertEquals(first, piece(ribbon, 0).getTag());

		// fewer pieces than cells move round the cells
		while (pieces-- > 2) {
			place(room, piece(ribbon, 0));
		}
		first = piece(ribbon, 0).getTag();
		ribbon.getChildAt(4).performClick();
		assertEquals(first, piece(ribbon, 2).getTag());
		assertNull(piece(ribbon, 1));
		ribbon.getChildAt(3).performClick();
		assertEquals(first, piece(ribbon, 0).getTag());
		assertNull(piece(ribbon, 2));
	}

	@Test
	public void roomFixedPlaceShowsItsPieceAndTheRoomClosesOnceTheOthersArePlaced() throws Exception {
		LanguageService language = CApplicationController.instance(m_lesson).m_languageService;
		RoomObjectsData data = new RoomObjectsData(R.drawable.animals1_bg, "anm1_", Arrays.asList(new Pair<>(57, 250), new Pair<>(592, 218), new Pair<>(752, 530)), new Integer[] {}, language);
		data.SetFixed(new Integer[] {2});
		new RoomArrangement(R.drawable.rooms_bg, R.drawable.home, data, new RoomRibonData(R.drawable.ribbon, R.drawable.ribbon_up, R.drawable.ribbon_down), m_lesson, language, m_lesson).Show();
		idle(100);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewGroup room = content(dialog);
		ViewGroup ribbon = (ViewGroup) room.getChildAt(1);
		assertEquals((int) data.m_images[1], Host.resource(((ViewGroup) room.getChildAt(0)).getChildAt(1)));
		assertNull(piece(ribbon, 2));
		place(room, piece(ribbon, 0));
		place(room, piece(ribbon, 0));
		idle(3500);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void balloonsFaceBalloonsAndRocketsGoOffOnATapCloseAndTheLessonLoadsItsNextQuestion() throws Exception {
		// started as QuestionPageData starts them, with itself as the listener
		play(new BalloonsPopActivity(m_lesson, m_data)::StartActivity, false);
		play(new FaceBalloonsPopActivity(m_lesson, m_data)::StartActivity, false);
		play(new RocketActivity(m_lesson, m_data)::StartActivity, true);
	}

	@Test
	public void dressPartDroppedOnItsPlaceIsWornAndKeptDraggedOffIsRemovedAndBackCloses() throws Exception {
		ViewGroup dress = openDress();
		View shelfHat = shelf(dress, 0), hat = onMonkey(dress, 0);
		touch(shelfHat);
		Host.drop(hat, shelfHat);
		assertEquals(R.drawable.hat_1, Host.resource(hat));
		close(dress);

		dress = openDress();
		hat = onMonkey(dress, 0);
		assertEquals(R.drawable.hat_1, Host.resource(hat));
		// worn from last time, dropped back on itself it stays
		touch(hat);
		Host.drop(hat, hat);
		assertEquals(R.drawable.hat_1, Host.resource(hat));
		touch(hat);
		// off the monkey, as the page under the finger takes it
		dress.dispatchDragEvent(Host.dragEvent(DragEvent.ACTION_DRAG_STARTED, 0, 0, hat));
		Host.drop(dress, hat, dress);
		// the empty place dragged off throws nothing
		int children = dress.getChildCount();
		touch(hat);
		dress.dispatchDragEvent(Host.dragEvent(DragEvent.ACTION_DRAG_STARTED, 0, 0, hat));
		Host.drop(dress, hat, dress);
		assertEquals(children, dress.getChildCount());
		close(dress);
		dress = openDress();
		hat = onMonkey(dress, 0);
		assertEquals(0, Host.resource(hat));

		// dropped on a shelf item, the worn hat is taken off too
		touch(shelf(dress, 0));
		Host.drop(hat, shelf(dress, 0));
		touch(hat);
		Host.drop(shelf(dress, 1), hat);
		assertEquals(0, CApplicationController.instance(m_lesson).getDressPartRecentIndex(CApplicationController.TDressPart.HAT));
	}

	@Test
	public void wrongDropThrowsThePartAndTheThirdOfAPartNeverMatchedFlashesTheHelp() throws Exception {
		ViewGroup dress = openDress();
		View shelfGlasses = shelf(dress, 1), glasses = onMonkey(dress, 1), hat = onMonkey(dress, 0);
		for (int i = 1; i <= 3; i++) {
			assertEquals(0, Host.resource(glasses));
			touch(shelfGlasses);
			Host.drop(hat, shelfGlasses);
			// a copy falls from where it was dropped
			assertEquals(R.drawable.glass_1, Host.resource(dress.getChildAt(dress.getChildCount() - 1)));
			assertEquals(0, Host.resource(hat));
		}
		assertEquals(R.drawable.glass_1, Host.resource(glasses));
		idle(1300);
		assertEquals(0, Host.resource(glasses));

		// once matched, the help no longer takes the worn part off
		touch(shelfGlasses);
		Host.drop(glasses, shelfGlasses);
		touch(shelfGlasses);
		Host.drop(hat, shelfGlasses);
		idle(1300);
		assertEquals(R.drawable.glass_1, Host.resource(glasses));
	}

	private ViewGroup openDress() {
		idle(1100);
		Host.find(m_lesson.getWindow().getDecorView(), R.drawable.dress_puzzles).performClick();
		idle(100);
		return content(ShadowDialog.getLatestDialog());
	}

	private static void close(ViewGroup i_dress) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		Host.find(i_dress, R.drawable.back).performClick();
		assertFalse(dialog.isShowing());
	}

	/** The left shelves hold the hat, the glasses and the moustache, from the top. */
	private static View shelf(ViewGroup i_dress, int i_row) {
		ViewGroup left = (ViewGroup) ((ViewGroup) i_dress.getChildAt(0)).getChildAt(0);
		return ((ViewGroup) left.getChildAt(i_row)).getChildAt(1);
	}

	/** The places on the monkey, added from the socks up: the hat last, the glasses before it. */
	private static View onMonkey(ViewGroup i_dress, int i_fromTop) {
		ViewGroup monkey = (ViewGroup) i_dress.getChildAt(1);
		return monkey.getChildAt(monkey.getChildCount() - 1 - i_fromTop);
	}

	private void play(Runnable i_start, boolean i_rocket) {
		QuestionPageData.Question question = m_data.m_currentQuestion;
		i_start.run();
		m_data.m_loadQuestionAfterActivityFinish = true;
		Dialog dialog = ShadowDialog.getLatestDialog();
		idle(350);
		View first = content(dialog).getChildAt(0);
		first.performClick();
		if (i_rocket) {
			// the climb that takes five seconds ends in a quarter of what is left
			idle(1600);
			assertTrue(first.getTop() + first.getTranslationY() + first.getHeight() < 0);
		}
		else {
			assertTrue(first.getBackground() instanceof AnimationDrawable);
			idle(400);
			assertNull(first.getParent());
		}
		assertTrue(dialog.isShowing());
		idle(10000);
		assertFalse(dialog.isShowing());
		assertNotSame(question, m_data.m_currentQuestion);
	}

	private ViewGroup openRoom() {
		Host.find(m_lesson.getWindow().getDecorView(), R.drawable.room_puzzles).performClick();
		idle(100);
		return content(ShadowDialog.getLatestDialog());
	}

	/** The page the dialog adds after its layout. */
	private static ViewGroup content(Dialog i_dialog) {
		ViewGroup content = i_dialog.findViewById(android.R.id.content);
		return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
	}

	private static View piece(ViewGroup i_ribbon, int i_cell) {
		ViewGroup cell = (ViewGroup) i_ribbon.getChildAt(i_cell);
		return cell.getChildCount() == 0 ? null : cell.getChildAt(0);
	}

	/** Drags the piece from the ribbon and drops it on the shadow that takes it. */
	private static View place(ViewGroup i_room, View i_piece) {
		ViewGroup shadows = (ViewGroup) i_room.getChildAt(0);
		View shadow = null;
		for (int i = 0; i < shadows.getChildCount(); i++) {
			if (i_piece.getTag().equals(shadows.getChildAt(i).getTag())) {
				shadow = shadows.getChildAt(i);
			}
		}
		touch(i_piece);
		Host.drop(shadow, i_piece, i_room);
		idle(50);
		return shadow;
	}

	private static void touch(View i_view) {
		i_view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	/** Moves the clock a frame at a time, so that animations run as on a phone. */
	private static void idle(long i_ms) {
		for (long end = SystemClock.uptimeMillis() + i_ms; SystemClock.uptimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, end - SystemClock.uptimeMillis())));
		}
	}
}
