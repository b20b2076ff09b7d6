/*
 * One instance, made by the first call to instance() and holding only the application context,
 * serves every caller. The edition checks test the package name's ending. The music setting lives
 * in shared preferences, while the player is created lazily by turnMusicOn, paused in place by
 * pauseMusic and released by stopMusic, so the next turnMusicOn builds a new one.
 */
package com.obdavik.tech.general.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;

import com.obdavik.tech.forqanserviceslib.R;

/**
 * The app's edition, read from its package name, and the looping background music with its
 * stored on/off setting (on by default).
 */
public class ApplicationUtils {

	private static final String PREFERENCES = "application_utils";
	private static final String MUSIC_ON = "music_on";
	private static ApplicationUtils s_instance = null;

	private Context m_context;
	private MediaPlayer m_musicPlayer;

	/**
	 * Later calls ignore their activity and return the first instance.
	 */
	public static ApplicationUtils instance(Activity i_context) {
		if (s_instance == null) {
			s_instance = new ApplicationUtils(i_context);
		}
		return s_instance;
	}

	private ApplicationUtils(Activity i_context) {
		m_context = i_context.getApplicationContext();
	}

	public boolean isProVersion()		{ return m_context.getPackageName().endsWith(".pro"); }
	public boolean isAdsApk()			{ return m_context.getPackageName().endsWith(".ads"); }
	public boolean isAllInOneVersion()	{ return m_context.getPackageName().endsWith(".all_in_one"); }

	/**
	 * Static, but it reads through s_instance, so instance() must have run first.
	 */
	public static boolean isMusicOn() {
		return s_instance.m_context.getSharedPreferences(PREFERENCES, 0).getBoolean(MUSIC_ON, true);
	}

	/**
	 * Plays the background music; i_changeSettings also stores "on".
	 */
	public void turnMusicOn(boolean i_changeSettings) {
		if (i_changeSettings) {
			storeMusicSetting(true);
		}
		if (m_musicPlayer == null) {
			m_musicPlayer = MediaPlayer.create(m_context, R.raw.background_music);
			// With no player for the sound nothing plays, and the next call tries again.
			if (m_musicPlayer == null) {
				return;
			}
			m_musicPlayer.setLooping(true);
		}
		if (!m_musicPlayer.isPlaying()) {
			m_musicPlayer.start();
		}
	}

	public void turnMusicOff() {
		storeMusicSetting(false);
		stopMusic();
	}

	public void pauseMusic() {
		if (m_musicPlayer != null && m_musicPlayer.isPlaying()) {
			m_musicPlayer.pause();
		}
	}

	/**
	 * Leaves the stored setting unchanged, unlike turnMusicOff.
	 */
	public void stopMusic() {
		if (m_musicPlayer != null) {
			m_musicPlayer.stop();
			m_musicPlayer.release();
			m_musicPlayer = null;
		}
	}

	private void storeMusicSetting(boolean i_on) {
		SharedPreferences.Editor editor = m_context.getSharedPreferences(PREFERENCES, 0).edit();
		editor.putBoolean(MUSIC_ON, i_on);
		editor.commit();
	}
}
