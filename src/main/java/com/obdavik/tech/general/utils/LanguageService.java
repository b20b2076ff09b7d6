package com.obdavik.tech.general.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.Locale;

/**
 * The current language, picked by its flag and kept across starts; by default the device's.
 * Spoken words are raw resources named after the language's code and the word, "en_cow".
 */
public class LanguageService {

	private static final String PREFERENCES = "language_service";
	private static final String CURRENT_LANGUAGE = "current_language";
	/** One code a flag, in the order of the flags handed to instance(). */
	private static final String[] s_languageCodes = { "en_gb", "en", "de", "es", "ru", "fr", "it", "tr", "pt", "ar", "nl", "pl" };
	private static LanguageService s_instance = null;

	private Context m_context;
	private Integer[] m_flags;
	private int m_currentFlagIndex;

	public static LanguageService instance(Context i_context, Integer[] i_flags) {
		if (s_instance == null) {
			s_instance = new LanguageService(i_context, i_flags);
		}
		return s_instance;
	}

	private LanguageService(Context i_context, Integer[] i_flags) {
		m_context = i_context.getApplicationContext();
		m_flags = i_flags;
		String code = m_context.getSharedPreferences(PREFERENCES, 0).getString(CURRENT_LANGUAGE, getDeviceLanguageCode());
		m_currentFlagIndex = Arrays.asList(s_languageCodes).indexOf(code);
		if (m_currentFlagIndex < 0) {
			// a device language without a flag gets English
			m_currentFlagIndex = 1;
		}
	}

	private String getDeviceLanguageCode() {
		Locale locale = Locale.getDefault();
		if (locale.toString().equals("en_GB")) {
			return "en_gb";
		}
		return locale.getLanguage();
	}

	/**
	 * A copy, so a caller that reorders it leaves the flag order of the codes alone.
	 */
	public Integer[] getFlags() {
		return m_flags.clone();
	}

	public int getCurrentflagIndex() {
		return m_currentFlagIndex;
	}

	public void setCurrentflag(Integer i_flag) {
		int index = Arrays.asList(m_flags).indexOf(i_flag);
		if (index < 0) {
			return;
		}
		m_currentFlagIndex = index;
		SharedPreferences.Editor editor = m_context.getSharedPreferences(PREFERENCES, 0).edit();
		editor.putString(CURRENT_LANGUAGE, s_languageCodes[index]);
		editor.commit();
	}

	/**
	 * The drawable of that name, 0 when there is none.
	 */
	public Integer image(String i_name) {
		return m_context.getResources().getIdentifier(i_name, "drawable", m_context.getPackageName());
	}

	/**
	 * The word spoken in the current language, 0 when that language has no such recording.
	 */
	public Integer audio(String i_word) {
		if (i_word.isEmpty()) {
			return 0;
		}
		return m_context.getResources().getIdentifier(getCurrentLanguageCode() + "_" + i_word, "raw", m_context.getPackageName());
	}

	public boolean isArabic() {
		return getCurrentLanguageCode().equals("ar");
	}

	public boolean isRussian() {
		return getCurrentLanguageCode().equals("ru");
	}

	private String getCurrentLanguageCode() {
		return s_languageCodes[m_currentFlagIndex];
	}
}
