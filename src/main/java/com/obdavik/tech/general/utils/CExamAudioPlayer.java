package com.obdavik.tech.general.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.obdavik.tech.forqanserviceslib.R;

/**
 * Plays raw sounds, each on its own player that is released when it ends. One sound switch for
 * every screen: while it is off nothing plays.
 */
public class CExamAudioPlayer {

	private static boolean s_soundOn = true;
	private Context m_context;

	/**
	 * The language service may be null: the words come to this player already resolved in the
	 * current language (LanguageService.audio), so it needs none itself.
	 */
	public CExamAudioPlayer(Context i_context, LanguageService i_languageService) {
		m_context = i_context;
	}

	public static boolean isSoundOn() {
		return s_soundOn;
	}

	public static void turnSoundOn() {
		s_soundOn = true;
	}

	public static void turnSoundOff() {
		s_soundOn = false;
	}

	public void playRawAudioFile(Integer i_resId) {
		play(i_resId);
	}

	/**
	 * Plays the sounds one after another, i_gap ms apart.
	 */
	public void playRawAudioFiles(Integer[] i_resIds, int i_gap) {
		playFrom(i_resIds, 0, i_gap);
	}

	public void playApplause()			{ play(R.raw.applause); }
	public void playCorrectAnswer()		{ play(R.raw.correct_answer); }
	public void playIncorrectPeeb()		{ play(R.raw.incorrect_peeb); }
	public void playClickExit()			{ play(R.raw.click_exit); }
	public void playSimpleClickSound()	{ play(R.raw.simple_click); }
	public void playClickSectionIcon()	{ play(R.raw.click_section_icon); }

	/**
	 * The sound's length in ms, 0 when it can't be read.
	 */
	public int getRawFileLength(int i_resId) {
		MediaPlayer player = MediaPlayer.create(m_context, i_resId);
		if (player == null) {
			return 0;
		}
		int length = player.getDuration();
		player.release();
		return length;
	}

	private void playFrom(final Integer[] i_resIds, final int i_index, final int i_gap) {
		if (i_index >= i_resIds.length) {
			return;
		}
		MediaPlayer player = play(i_resIds[i_index]);
		if (player == null) {
			playFrom(i_resIds, i_index + 1, i_gap);
			return;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer i_player) {
				i_player.release();
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						playFrom(i_resIds, i_index + 1, i_gap);
					}
				}, i_gap);
			}
		});
	}

	/**
	 * Starts the sound and returns its player, or null when nothing plays (sound off, no sound,
	 * or no player for it).
	 */
	private MediaPlayer play(Integer i_resId) {
		if (!s_soundOn || i_resId == null || i_resId == 0) {
			return null;
		}
		MediaPlayer player = MediaPlayer.create(m_context, i_resId);
		if (player == null) {
			return null;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer i_player) {
				i_player.release();
			}
		});
		player.start();
		return player;
	}
}
