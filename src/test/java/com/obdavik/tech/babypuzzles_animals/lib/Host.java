package com.obdavik.tech.babypuzzles_animals.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obdavik.tech.babybuzzlesanimal.lib.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * The host's part, as a phone would do it: media the player knows, screenshots and a print of
 * the views on the screen.
 */
public final class Host {

	/** Registers every raw sound with the media shadow, with its real length read from the WAV. */
	public static void registerSounds() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (Field field : R.raw.class.getFields()) {
			int id = field.getInt(null);
			long length;
			try (InputStream in = new BufferedInputStream(app.getResources().openRawResource(id));
					AudioInputStream audio = AudioSystem.getAudioInputStream(in)) {
				length = (long) (audio.getFrameLength() * 1000 / audio.getFormat().getFrameRate());
			}
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + id),
					new ShadowMediaPlayer.MediaInfo((int) length, 0));
		}
	}

	/**
	 * Forgets the app's shared instances, which static fields would keep from one test to the
	 * next in a run, as a new process would.
	 */
	public static void reset() throws Exception {
		set(Class.forName("obdavik.smart.tech.baby.puzzles.services.CApplicationController"), "m_instance", null);
		set(Class.forName("obdavik.smart.tech.baby.puzzles.services.CApplicationController"), "s_questionsToLoadBeforeAd", 5);
		set(Class.forName("com.obdavik.tech.general.utils.ApplicationUtils"), "s_instance", null);
		set(Class.forName("com.obdavik.tech.general.utils.LanguageService"), "s_instance", null);
		set(Class.forName("com.obdavik.tech.general.utils.CExamAudioPlayer"), "s_soundOn", true);
		set(Class.forName("com.obdavik.tech.monetization.AdsMediator"), "s_instance", null);
		set(Class.forName("com.obdavik.tech.billing.BillingDataSource"), "s_instance", null);
		BabyPuzzlesLesson.s_sectionType = obdavik.smart.tech.baby.puzzles.services.ILesson.TSectionType.ANIMALS;
	}

	private static void set(Class<?> i_class, String i_field, Object i_value) throws Exception {
		Field field = i_class.getDeclaredField(i_field);
		field.setAccessible(true);
		field.set(null, i_value);
	}

	/** A drag event as the system makes it: DragEvent has no public constructor. */
	public static DragEvent dragEvent(int i_action, float i_x, float i_y, Object i_localState) {
		return DragEvent.obtain(i_action, i_x, i_y, 0, 0, 0, i_localState, null, null, null, null, i_action == DragEvent.ACTION_DROP);
	}

	/**
	 * Drops on i_target as the system would: ACTION_DROP to the view under the finger, then
	 * ACTION_DRAG_ENDED to every view that listens.
	 */
	public static void drop(View i_target, Object i_localState, View... i_listeners) {
		i_target.dispatchDragEvent(dragEvent(DragEvent.ACTION_DROP, i_target.getWidth() / 2f, i_target.getHeight() / 2f, i_localState));
		for (View listener : i_listeners) {
			listener.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_ENDED, 0, 0, i_localState));
		}
	}

	/** Moves the clock on by i_ms and runs what falls due. */
	public static void idle(long i_ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i_ms));
	}

	/** The drawable resource that the view shows as its background, 0 for none. */
	public static int resource(View i_view) {
		return i_view.getBackground() == null ? 0 : shadowOf(i_view.getBackground()).getCreatedFromResId();
	}

	/** The first view at or below i_root that shows i_res as its background, null when none does. */
	public static View find(View i_root, int i_res) {
		if (resource(i_root) == i_res) {
			return i_root;
		}
		if (i_root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) i_root).getChildCount(); i++) {
				View found = find(((ViewGroup) i_root).getChildAt(i), i_res);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Prints the view tree: class, id, place on the screen and size. */
	public static void printViews(String title, View root) {
		System.out.println("== " + title);
		printViews(root, "  ");
	}

	private static void printViews(View view, String indent) {
		int[] place = new int[2];
		view.getLocationOnScreen(place);
		String id = view.getId() == View.NO_ID ? "" : " #" + view.getId();
		System.out.println(indent + view.getClass().getSimpleName() + id + " at " + place[0] + "," + place[1]
				+ " size " + view.getWidth() + "x" + view.getHeight()
				+ (view.getVisibility() == View.VISIBLE ? "" : " hidden"));
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printViews(group.getChildAt(i), indent + "  ");
			}
		}
	}

	/** Draws the view into target/NAME.png. */
	public static File screenshot(String name, View root) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getPath());
		return file;
	}
}
