/*
 * Holds a game's app-wide state behind one lazily created instance. This covers progress through
 * sections, levels, trainings and questions, counters that pace ads and pop-ups, gift and dress-up
 * state, and full-version purchase status. Most methods read or write one key in a single private
 * SharedPreferences file, and small private helpers build each key so a getter and its setter use
 * the same name. Finishing a question fans out through several counters: completion and stars, the
 * ad countdown, the total played count, and a per-session count that logs analytics at 5, 10 and
 * 20 questions. Build checks go to ApplicationUtils, while the purchase check combines a stored
 * marker with the billing library.
 */
package obdavik.smart.tech.baby.puzzles.services;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.obdavik.tech.billing.BillingDataSource;
import com.obdavik.tech.forqanserviceslib.R;
import com.obdavik.tech.general.utils.ActionResult;
import com.obdavik.tech.general.utils.AnalyticsLogger;
import com.obdavik.tech.general.utils.ApplicationUtils;
import com.obdavik.tech.general.utils.CExamAudioPlayer;
import com.obdavik.tech.general.utils.LanguageService;

import java.util.Date;
import java.util.Locale;

public class CApplicationController {
	
	/**
	 * The one shared instance, created on the first instance() call; the Activity passed then is
	 * the context every later call uses.
	 */
	private static CApplicationController m_instance = null;
	private ApplicationUtils m_appUtils;
	private BillingDataSource m_billing;
	private Activity m_context;
	private static final String DEBUG_TAG = "BP_EDU";
	/**
	 * Name of the single preferences file that holds all persisted state; renaming it would leave
	 * existing saved progress behind in the old file.
	 */
	private static final String GAME_PREFERENCES = "baby_puzzles_2";
	public LanguageService m_languageService;
	public CExamAudioPlayer m_examAudioPlayer;
	/**
	 * Value written under the full-version key by setFullVersionPurchase; isFullVersion accepts
	 * only this exact stored value, so the -1 from unsetFullVersionPurchase or a missing key (0)
	 * do not count.
	 */
	private static final int PURCHASE_ID = 5671;
	/**
	 * Played-question threshold for the ad button and section icon in builds other than the ads
	 * build.
	 */
	private static final int s_freeQuestionsNumber = 3;
	/**
	 * Product id of the full-version item, read from resources in the constructor; it is static
	 * but filled per construction and must be set before initInAppBilling uses it.
	 */
	private static String FULL_VERSION_ITEM;
	private String SEQURITY_PUBLIC_KEY;
	private AnalyticsLogger m_analyticsLogger;
	/**
	 * Launch number of the current run, set by registerLaunch; it stays 0 until then, and in that
	 * case registerSessionXQuestions matches none of its session cases.
	 */
	private int m_currentSession;
	
	public enum TDressPart	{ CROWN, GLASSES, TROSERS, HAIR_WRAP, SHIRT, SHOES, HAT, MUS, TIE, SOCKS };
	static final int PURCHASE_REQUEST = 23479;
	static final int PURCHASE_RESULT_CODE = 42488;
	
	/**
	 * Starting value of the ad countdown: registerAdShow resets to it and a missing key reads as
	 * it, so an ad becomes due after this many finished questions (5 here).
	 */
	public static int s_questionsToLoadBeforeAd = 5;

	/**
	 * Later calls ignore the argument and return the instance built on the first call.
	 */
	public static CApplicationController instance(Activity i_context) {
		if (m_instance == null) {
			m_instance = new CApplicationController(i_context);
		}
		return m_instance;
	}

	private CApplicationController(Activity i_context) {
		m_context = i_context;
		// Both resource strings are read before initInAppBilling runs, because the billing setup
		// is given FULL_VERSION_ITEM.
		SEQURITY_PUBLIC_KEY = m_context.getResources().getString(R.string.security_key);
		FULL_VERSION_ITEM = m_context.getResources().getString(R.string.remove_ads_inapp_item);		
		m_appUtils = ApplicationUtils.instance(i_context);
		m_analyticsLogger = new AnalyticsLogger(i_context);
		// The flag drawables go to LanguageService in this order; the audio player below receives
		// this service, so it must be created after it.
		m_languageService = LanguageService.instance(i_context, new Integer[] { R.drawable.flag_en_gb, R.drawable.flag_en, R.drawable.flag_de,
				R.drawable.flag_es, R.drawable.flag_ru, R.drawable.flag_fr, R.drawable.flag_it, R.drawable.flag_tr,	R.drawable.flag_pt,	R.drawable.flag_ar, R.drawable.flag_nl, R.drawable.flag_pl});
		m_examAudioPlayer = new CExamAudioPlayer(i_context, m_languageService);
		
		initInAppBilling();
	}
	
	private void initInAppBilling() {
		// Registers only the full-version item with the billing data source; the two trailing
		// arguments are passed as null.
		m_billing = BillingDataSource.getInstance(m_context.getApplication(),  new String[] { FULL_VERSION_ITEM }, null, null);
	}
	
	/**
	 * Per-start allowance of back-navigation ads: onAppStart stores it, each shown ad lowers the
	 * stored count to a floor of 0, and shallShowObdavikAdOnBack stays true while the count is not
	 * 0, which allows up to 4 per start.
	 */
	private static int showObdavikAdsOnBack = 4;
	
	public enum GiftType		{EGGS, FRUIT, BALLOONS, AIRPLANE, DINO_EGGS, NONE};
	
	public enum TLevelType	{ FREE, EASY, MEDIUM, HARD, PROFESSIONAL };
	
	public void complain(String message) {
	}
	
	/**
	 * Returns at once when any paid variant is detected. On success the callback stores the
	 * purchase marker, so isFullVersion answers true without asking the billing library; failures
	 * and any Throwable raised while launching are only logged as analytics events.
	 */
	public void purchaseFullVersion(Activity i_context) {
		
		if (isPaidVersion())
			return;
		
		Log.d(DEBUG_TAG, "Launching purchase flow for full version.");
		try {
			m_billing.launchBillingFlow(i_context, new ActionResult() { 
				
				@Override 
				public void onSuccess(Object... results) {
					setFullVersionPurchase();
				}
				
				@Override 
				public void onFail(Object... results) {
					new AnalyticsLogger(m_context).logEvent("IAP-Failure");
				}
				
			},	FULL_VERSION_ITEM);
		}
		catch (Throwable e)	{
			new AnalyticsLogger(m_context).logEvent("IAP-Exception");
		}
	}

	/**
	 * These checks compare only the default locale's language code, so both en_US and en_GB count
	 * as English.
	 */
	public boolean isEnglish() {
		return Locale.getDefault().getLanguage().equals("en");
	}
	
	public boolean isArabic() {
		return Locale.getDefault().getLanguage().equals("ar");
	}
	
	public boolean isKoreanLanguage() {
		return Locale.getDefault().getLanguage().equals("ko");
	}
	
	public boolean isGerman() {
		return Locale.getDefault().getLanguage().equals("de");
	}
	
	public boolean isJapanese() {
		return Locale.getDefault().getLanguage().equals("ja");
	}
	
	public boolean isTurkish() {
		return Locale.getDefault().getLanguage().equals("tr");
	}
	
	public boolean isPortoguese() {
		return Locale.getDefault().getLanguage().equals("pt");
	}
	
	public boolean isFrench() {
		return Locale.getDefault().getLanguage().equals("fr");
	}
	
	public boolean isItalian() {
		return Locale.getDefault().getLanguage().equals("it");
	}
	public boolean isSpanish() {
		return Locale.getDefault().getLanguage().equals("es");
	}
	
	public boolean isRussian() {
		return Locale.getDefault().getLanguage().equals("ru");
	}
	
	public boolean isDutch() {
		return Locale.getDefault().getLanguage().equals("nl");
	}

	public boolean isPolish() {
		return Locale.getDefault().getLanguage().equals("pl");
	}
	
	/**
	 * Compares the whole locale string, so language and country must both match exactly, unlike
	 * the language-only checks above.
	 */
	public boolean isBritish() {
		return Locale.getDefault().toString().equals("en_GB");
	}
	
	public boolean isUSAEngish() {
		return Locale.getDefault().toString().equals("en_US");
	}
	
	/**
	 * Reads the country from the resource configuration, not from the default locale, and returns
	 * true for any country outside the eight listed codes; the comparison lowercases the code
	 * first.
	 */
	public boolean showAppWithAdsCountry() {
		String country = m_context.getResources().getConfiguration().locale.getCountry();
		return !((country.toLowerCase(Locale.getDefault()).equals("us") ||		
				  country.toLowerCase(Locale.getDefault()).equals("fr") ||		
				  country.toLowerCase(Locale.getDefault()).equals("de") ||		
				  country.toLowerCase(Locale.getDefault()).equals("gb") ||		
				  country.toLowerCase(Locale.getDefault()).equals("nl") ||
				  country.toLowerCase(Locale.getDefault()).equals("pl") ||
				  country.toLowerCase(Locale.getDefault()).equals("ch") ||
				  country.toLowerCase(Locale.getDefault()).equals("se")));
	}

	/**
	 * Opens the store listing for the package. When isAmazonStroe is true it uses that installer's
	 * own URI scheme. Otherwise it uses a market: URI and falls back to the web listing over http
	 * when no activity handles market: links.
	 */
	public void showAppAtMarket(String package_name)	{
		if (isAmazonStroe()) {
			m_context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p="+ package_name)));
		}
		else {
			try {
				m_context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ package_name)));
			} catch (ActivityNotFoundException anfe) {
				m_context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+ package_name)));
			}
		}
	}
	
	public boolean isSectionForPurchase(ILesson.TSectionType i_section)	{
		return false;
	}
	
	/**
	 * A question needs purchase only in a non-full, non-ads build and only from level 2 up, with
	 * the first three questions of level 2 kept free. For example, level 1 question 9 and level 2
	 * question 3 are free, while level 2 question 4 and level 3 question 1 need purchase.
	 */
	public boolean isQuestionForPurchase(ILesson.TSectionType i_section, int i_level, int i_questionNumber)	{
		return (!isFullVersion() && !isAdsVersion() && i_level > 1 && !(i_level == 2 && i_questionNumber <= 3));
	}
	
	boolean	wasPurchasedByInApp() {
		return false;
	}
	
	/**
	 * A missing value reads as 1, which is EASY. A stored 1 maps to EASY and 2 to MEDIUM. Any
	 * other value reads back as HARD, including the 0 and 4 that complexityLevelToInt writes for
	 * FREE and PROFESSIONAL.
	 */
	public TLevelType getTrainingComplexity()	{
			
		int complexity = 	m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).getInt(
							getTrainingComplexitySettingString(), 
							1);
		
		if (1 == complexity) {
			return TLevelType.EASY;
		}
		if(2 == complexity) {
			return TLevelType.MEDIUM;
		}
		
		return TLevelType.HARD;
	}
	
	/**
	 * Build flags come from ApplicationUtils; isAdsVersion and isAdsApk return the same answer.
	 */
	public boolean isProVersion()		{ return m_appUtils.isProVersion();}
	public boolean isAdsVersion()	{ return m_appUtils.isAdsApk(); }
	public boolean isAdsApk() { return m_appUtils.isAdsApk(); }
	public boolean isAllInOneVersion() 	{ return m_appUtils.isAllInOneVersion(); }
	
	/**
	 * True for the all-in-one or pro build or a recorded full-version purchase;
	 * purchaseFullVersion uses it to skip the purchase flow.
	 */
	private boolean isPaidVersion() 		{ return isAllInOneVersion() || isProVersion() || isFullVersion(); }
	
	public boolean isMusicEnabled() {
		return ApplicationUtils.isMusicOn();
	}
	
	public void turnMusicOn(boolean i_changeSettings) {
		m_appUtils.turnMusicOn(i_changeSettings);
	} 
	
	public void turnMusicOff() {
		m_appUtils.turnMusicOff();
	}
	
	public void pauseMusic() {
		m_appUtils.pauseMusic();
	}
	
	public void stopMusic() {
		m_appUtils.stopMusic();
	} 
	
	public boolean isQuestionTimerEnabled() {
		// The timer setting is stored as an int, 1 for on and 0 for off; a missing key means off.
		return (m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).getInt(getQuestionTimerSettingString(), 0) == 1);
	}

	public boolean isAmazonStroe() {
		String package_name = m_context.getPackageName();
		// The installer name is null when no installing package is recorded, and the null check
		// turns that into false.
		String installerPackageName = m_context.getPackageManager().getInstallerPackageName(package_name);
	    return (installerPackageName != null) && installerPackageName.contains("com.amazon");
	}
	
	/**
	 * Build variants are checked first, so the stored marker and the billing library are consulted
	 * only in other builds.
	 */
	public boolean isFullVersion() {
		if (isProVersion() || isAllInOneVersion())
			return true;

		// a stored purchase marker counts as bought, otherwise ask the billing library
		if (m_context.getSharedPreferences(GAME_PREFERENCES, 0).getInt(getFullVersionPurchaseSettingString(), 0) == PURCHASE_ID) {
			return true;
		}

		// Falls through to the billing data source's own record for the item, so clearing the
		// stored marker does not by itself remove a purchase the library still reports.
		return m_billing.isPurchased(FULL_VERSION_ITEM);
	}
	
	/**
	 * getApplicationInfo throws NameNotFoundException when the package is not installed, so
	 * reaching the next line means it exists.
	 */
	public boolean isAppInstalled(String uri) {
	    PackageManager pm = m_context.getPackageManager();
	    boolean app_installed = false;
	    try {
	        pm.getApplicationInfo(uri, 0);
	        app_installed = true;
	    }
	    catch (PackageManager.NameNotFoundException e) {
	        app_installed = false;
	    }
	    return app_installed ;
	}
	
	/**
	 * In the pro build every lesson is open; in other builds a lesson is open only after
	 * openLesson has stored 1 for it.
	 */
	public boolean isLessonOpenned(ILesson.TSectionType i_section) {	
		
		if (isProVersion()) {
			return true;
		}
		
		if (
			m_context.getSharedPreferences(GAME_PREFERENCES, 0).getInt(
				getLessonOpenSettingsString(i_section), 0
				) != 1) {
			return false;
		}	
		
		return true;
	}
	
	/**
	 * Writes the section's highest open level directly, so unlike finishLevel it can move the
	 * value down as well as up.
	 */
	public void restartLevel(ILesson.TSectionType i_section, int i_levelNumber) {
	
		SharedPreferences.Editor editor = m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).edit();
		editor.putInt(getLevelSettingsString(i_section), i_levelNumber);
		editor.commit();
		return;
	}
	
	/**
	 * Number of distinct lessons finished, kept up to date by finishLesson; 0 when nothing is
	 * stored.
	 */
	public int getFinishedLessonsNumber() {
		return 	m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).getInt(
			getFinishedLessonsNumberSettingString(), 
			0
			);
	}
	
	/**
	 * Only the 1 written by finishLesson counts; any other value, including a missing key, reads
	 * as unfinished.
	 */
	public boolean isLessonFinished(ILesson.TSectionType i_section) {	
		
		return (m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).getInt(
			getLessonFinishSettingString(i_section), 
			0
			) == 1);
	}
	
	/**
	 * Set by finishLesson or setAllOpenedQuestionsFinished, and nothing in this class clears it.
	 */
	public boolean areAllOpenedQuestionsFinished(ILesson.TSectionType i_section) {	
		
		return (m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).getInt(
				getLessonOpennedQuestionsFinishSettingString(i_section), 
				0
				) == 1);
	}
	
	public void setAllOpenedQuestionsFinished(ILesson.TSectionType i_section) {	
		SharedPreferences.Editor editor = m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).edit();
		editor.putInt(getLessonOpennedQuestionsFinishSettingString(i_section), 1);
		editor.commit();
	}
	
	/**
	 * Each section stores only its highest open level, defaulting to 1, so level n is open when
	 * the stored value is at least n. With a stored 3, levels 1 to 3 are open and level 4 is not.
	 */
	public boolean isOpenLevel(ILesson.TSectionType i_section, int i_levelNumber) {
	
		int open_levels = m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).getInt(
				getLevelSettingsString(i_section), 
				1
				);
		
		return open_levels >= i_levelNumber;
	}

	/**
	 * A training can be open only inside an open level; each level keeps its own highest open
	 * training number, defaulting to 1.
	 */
	public boolean isOpenTraining(ILesson.TSectionType i_section, int i_levelNumber, int i_trainingNumber) {	
		
		if (!isOpenLevel(i_section, i_levelNumber)) {
			return false;
		}
	
		int open_training = m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).getInt(
				getTraningSettingsString(i_section, i_levelNumber), 
				1
				);
		
		return open_training >= i_trainingNumber;
	}
	
	/**
	 * finishQuestion sets the flag to true and closeQuestion sets it to false; a question never
	 * touched reads false.
	 */
	public boolean isOpenQuestion(ILesson.TSectionType i_section, int i_levelNumber, int i_question) {
	
		return m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).getBoolean(
				getQuestionSettingsString(i_section, i_levelNumber, i_question), 
				false
				);
	}

	/**
	 * Clears the completion flag only; stored stars and all counters keep their values.
	 */
	public void closeQuestion(ILesson.TSectionType i_section, int i_levelNumber, int i_questionID) {
		
		SharedPreferences.Editor editor = m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).edit();
		editor.putBoolean(getQuestionSettingsString(i_section, i_levelNumber, i_questionID), false);
		editor.commit();
		return;
	}

	/**
	 * Completion and stars are committed first. Then the ad countdown drops by one and the total
	 * and per-session played counters rise, which may log session analytics.
	 */
	public void finishQuestion(ILesson.TSectionType i_section, int i_levelNumber, int i_questionID, int i_stars) {
		
		SharedPreferences.Editor editor = m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).edit();
		editor.putBoolean(getQuestionSettingsString(i_section, i_levelNumber, i_questionID), true);
		editor.putInt(getQuestionStarsSettingsString(i_section, i_levelNumber, i_questionID), i_stars);
		editor.commit();
		
		registerQuestionFinishForAdShow();
		registerQuestionPlayed();
		
		return;
	}

	/**
	 * The finished check makes this idempotent, so the finished-lessons count rises once per
	 * section even when called again. The count is read from the value stored so far, before this
	 * commit.
	 */
	public void finishLesson(ILesson.TSectionType i_section) {
		
		if (isLessonFinished(i_section)) {
			return;
		}
		
		SharedPreferences.Editor editor = m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).edit();
		editor.putInt(getLessonFinishSettingString(i_section), 1);
		editor.putInt(getFinishedLessonsNumberSettingString(), getFinishedLessonsNumber() + 1);
		editor.commit();
		
		setAllOpenedQuestionsFinished(i_section);
		
		return;
	}

	/**
	 * If the next level is already open nothing is written, so replaying an earlier level never
	 * lowers progress. Finishing level 2 with 2 stored stores 3; finishing level 1 with 3 stored
	 * does nothing.
	 */
	public void finishLevel(ILesson.TSectionType i_section, int i_levelID) {
		
		if (isOpenLevel(i_section, i_levelID + 1)) {
			return;
		}
		
		SharedPreferences.Editor editor = m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).edit();
		editor.putInt(getLevelSettingsString(i_section), i_levelID + 1);
		editor.commit();
		
		return;
	}
	
	/**
	 * Same rule as finishLevel, applied to the level's training counter. isOpenTraining is false
	 * when the level itself is closed, and in that case the counter is still written.
	 */
	public void finishTraining(ILesson.TSectionType i_section, int i_levelID, int i_trainingID) {
		
		if (isOpenTraining(i_section, i_levelID, i_trainingID + 1)) {
			return;
		}
		
		SharedPreferences.Editor editor = m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).edit();
		editor.putInt(getTraningSettingsString(i_section, i_levelID), i_trainingID + 1);
		editor.commit();
		
		return;
	}
	
	/**
	 * Stores the int from complexityLevelToInt; getTrainingComplexity describes how each value
	 * reads back.
	 */
	public void setTrainingComplexity(TLevelType i_complexity)	{
			
		int complexity = complexityLevelToInt(i_complexity);
		
		SharedPreferences.Editor editor = m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).edit();
		editor.putInt(getTrainingComplexitySettingString(), complexity);
		editor.commit();
		
		return;

	}
	
	/**
	 * Stores -1, which differs from PURCHASE_ID, so isFullVersion stops accepting the marker and
	 * relies on the build checks and the billing library.
	 */
	public void unsetFullVersionPurchase() {
		SharedPreferences.Editor editor = m_context.getSharedPreferences(GAME_PREFERENCES, 0).edit();
		editor.putInt(getFullVersionPurchaseSettingString(), -1);
		editor.commit();
	}
	
	public void setFullVersionPurchase() {
		SharedPreferences.Editor editor = m_context.getSharedPreferences(GAME_PREFERENCES, 0).edit();
		editor.putInt(getFullVersionPurchaseSettingString(), PURCHASE_ID);
		editor.commit();
	}
	

	public void turnQuestionTimer(boolean i_turnOn) {
		
		SharedPreferences.Editor editor = m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).edit();
		editor.putInt(getQuestionTimerSettingString(), (i_turnOn) ? 1:0);
		editor.commit();
		return;	
	}
	
	/**
	 * Marks the lesson open for isLessonOpenned in non-pro builds.
	 */
	public void openLesson(ILesson.TSectionType i_lessonID) {
		
		SharedPreferences.Editor editor = m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).edit();
		editor.putInt(getLessonOpenSettingsString(i_lessonID), 1);
		editor.commit();
		
		return;	
	}
		
	public boolean wasSectionStarted(ILesson.TSectionType i_lessonID) {
		return (m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).getBoolean(
			getSectionStartSettingsString(i_lessonID), 
			false
			));
	}
	
	public void startSection(ILesson.TSectionType i_lessonID) {

		SharedPreferences.Editor editor = m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).edit();
		editor.putBoolean(getSectionStartSettingsString(i_lessonID), true);
		editor.commit();
		
		return;	
	}
	
	public boolean appAdWasShown(String i_app) {
		return (m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).getBoolean(
			getAppAdShowSettingsString(i_app), 
			false
			));
	}
	
	public void setAppAdShow(String i_app) {
		SharedPreferences.Editor editor = m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).edit();
		editor.putBoolean(getAppAdShowSettingsString(i_app), true);
		editor.commit();
	}
	
	public void resetAppAdShow(String i_app) {
		SharedPreferences.Editor editor = m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).edit();
		editor.putBoolean(getAppAdShowSettingsString(i_app), false);
		editor.commit();
	}
	
	/**
	 * The key is built from the caller's string, so set, reset and query must be given the same
	 * string.
	 */
	private String getAppAdShowSettingsString(String i_app){
		return new String(i_app + "_add_show");
	}
	
	/**
	 * Help is shown until setFruitHelpIsNotNeeded stores false.
	 */
	public boolean isFruitHelpNeeded()	{
		return m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).getBoolean(getFruitCutHelpString(), true);
	}

	public void setFruitHelpIsNotNeeded() {
		SharedPreferences.Editor editor = m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).edit();
		editor.putBoolean(getFruitCutHelpString(), false);
		editor.commit();
	}
	
	private String getFruitCutHelpString() {
		return new String("fruit_help");
	}
	
	/**
	 * Restarts the ad countdown after an ad has been shown.
	 */
	public void registerAdShow() {
		
		SharedPreferences.Editor editor = m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).edit();
		editor.putInt(getQuestionNumberForAdSettingString(), (s_questionsToLoadBeforeAd));
		editor.commit();
	}
	
	/**
	 * Lowers the countdown, starting from the default when the key is absent, and never stores
	 * below 0. With the default of 5, the fifth finished question stores 0, and needToShowAd stays
	 * true until registerAdShow resets the count.
	 */
	public void registerQuestionFinishForAdShow() {
		
		SharedPreferences pref = m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		int counter = Math.max(0, pref.getInt(getQuestionNumberForAdSettingString(), s_questionsToLoadBeforeAd) - 1);
		editor.putInt(getQuestionNumberForAdSettingString(), Math.max(counter, 0));
		Log.i("", "set getQuestionNumberForAdSettingString to be " + counter);
		editor.commit();
	}
	
	/**
	 * True only when the countdown is exactly 0; a missing key reads as the full countdown, so no
	 * ad is due on a fresh install.
	 */
	public boolean needToShowAd() {
		int number = m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).getInt(getQuestionNumberForAdSettingString(), s_questionsToLoadBeforeAd);
		return (number == 0);
	}
	
	private String getQuestionNumberForAdSettingString() {
		return new String("question_number_for_ads");
	}

	/**
	 * The key builders below embed the section's string form and level or question numbers.
	 * Changing any literal, including its spacing, would make values saved under the old key
	 * unreachable.
	 */
	private String getSectionStartSettingsString(ILesson.TSectionType i_lessonID){
		return new String("lesson_" + i_lessonID + "_started");
	}
	
	private String getLessonOpennedQuestionsFinishSettingString(ILesson.TSectionType i_lessonID){
		return new String("lesson_" + i_lessonID + "_opened_questions_finished");
	}
	
	private String getQuestionTimerSettingString() { 	
		return new String("timer");	
	}

	private String getFullVersionPurchaseSettingString() { 	
		return new String("full_version_purchased_id");	
	}

	private String getFinishedLessonsNumberSettingString() { 	
		return new String("finished_lessons_");	
	}
	
	private String getLessonFinishSettingString(ILesson.TSectionType i_lessonID){
		return new String("lesson_" + i_lessonID + "_finished");	
	}

	private String getLevelSettingsString(ILesson.TSectionType i_lessonID){	
		return new String("lesson_" + i_lessonID +	"_open_level");	
	}

	private String getTraningSettingsString(ILesson.TSectionType i_lessonID, int i_levelNumber){
		return new String("lesson_" + i_lessonID + "_level_" +  i_levelNumber + "_training");
	}

	private String getQuestionSettingsString(ILesson.TSectionType i_lessonID, int i_level, int i_question){
		return new String("lesson_" + i_lessonID + "_level_" + i_level + "_question_" + i_question);
	}
	
	private String getQuestionStarsSettingsString(ILesson.TSectionType i_lessonID, int i_level, int i_question){
		return new String("lesson_" + i_lessonID + "_level_" + i_level + "_question_" + i_question + "_stars");
	}

	private String getLessonOpenSettingsString(ILesson.TSectionType i_lessonID){	
		return new String("lesson_" + i_lessonID +	"_openned");	
	}

	private String getTrainingComplexitySettingString() { 
		return new String("training_complexity");
	}
	
	/**
	 * A missing value for a package reads as 1, so its ad shows until disableShowApplicationAdd
	 * stores 0; a full version never shows it.
	 */
	public boolean shallShowApplicationAdd(String i_packageName)	{
		
		if (isFullVersion())
			return false;
		
		if (
			m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).getInt(
				getAppAdvertiseSettingsString(i_packageName), 
				1
				) != 0)
			return true;
		
		return false;
	}
	
	public void disableShowApplicationAdd(String i_packageName)	{
		
		
		SharedPreferences.Editor editor = m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).edit();
		editor.putInt(getAppAdvertiseSettingsString(i_packageName), 0);
		editor.commit();
	}
	
	public boolean wasEggClicked() {
		
		return (m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).getBoolean(
				getEggClickSettingsString(), 
				false
			));
	}
	
	public void markEggClicked()	{
		
		SharedPreferences.Editor editor = m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).edit();
		editor.putBoolean(getEggClickSettingsString(), true);
		editor.commit();
		
	}
	
	/**
	 * Never in the pro build, always in the ads build, and never in any other build.
	 */
	public boolean shallShowAppIconsPopUp() {
		if (isProVersion()) return false;
		if (isAdsVersion()) return true;
		return false;
	}
	
	public boolean shallShowPopUpAds() {
		
		// not for paid version
		if (isProVersion())
			return false;
		
		// the non-ads version shows no pop-up ads in the first 30 minutes
		if (!isAdsVersion() && GetMinutesSinceInstallation() < 30) {
			return false;
		}
		
		// Past those gates, pop-up ads start once 10 questions have been played in total, counting
		// every finished question since install.
		int number = m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).getInt(getPlayedQuestionsSettingsString(), 0);

		return ((number >= ((isAdsVersion()) ? 10 : 10)));
		
	}
	
	public boolean shallShowObdavikAdOnBack(){
		
		if (isProVersion())
			return false;
		
		// A missing key reads as the full allowance, so the check is true even before onAppStart
		// has run.
		return m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).getInt(
				getObdavikAdOnBackSettingsString(), 
				showObdavikAdsOnBack
				) != 0;
	}	
	
	private void resetAdsShowOnBack() {

		SharedPreferences.Editor editor = m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).edit();
		editor.putInt(getObdavikAdOnBackSettingsString(), showObdavikAdsOnBack);
		editor.commit();
	}
	
	/**
	 * Call this after a back-navigation ad is shown; the count stays at 0 until onAppStart
	 * restores it.
	 */
	public void obdavikAdWasShownOnBack(){
		
		SharedPreferences pref = m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE);
		int counter = Math.max(
				pref.getInt(getObdavikAdOnBackSettingsString(),showObdavikAdsOnBack) - 1, 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(getObdavikAdOnBackSettingsString(), counter);
		editor.commit();
	}
	
	/**
	 * Restores the per-start back-ad allowance; call it once at each app start.
	 */
	public void onAppStart() {
		resetAdsShowOnBack();
	}
	
	private String getObdavikAdOnBackSettingsString() {
		return new String("show_obdavik_ad_on_back");
	}
	
	private String getAppAdvertiseSettingsString(String i_packageName)	{
		return new String("show_" + i_packageName + "_advertise");
	}
	
	private String getEggClickSettingsString() {
		return new String("egg_clicked");
	}

	public boolean adsVersionIsShowDueToDaysLimit() {
		// Mode 0 equals Activity.MODE_PRIVATE, so these reads use the same file as the rest.
		// setAdsVersionIsShowDueToDaysLimit sets this flag, and nothing here clears it.
		return m_context.getSharedPreferences(GAME_PREFERENCES, 0).getBoolean(
			getShowAdsDueToDaysLimitSettingsString(), 
			false
			);
	}
	
	public void setAdsVersionIsShowDueToDaysLimit()	{
		SharedPreferences.Editor editor = m_context.getSharedPreferences(GAME_PREFERENCES, 0).edit();
		editor.putBoolean(getShowAdsDueToDaysLimitSettingsString(), true);
		editor.commit();
	}	

	private String getShowAdsButtonSettingsString() { return new String("show_ads_button_counter"); }
	
	/**
	 * Needs 20 played questions in the ads build and s_freeQuestionsNumber (3) in other builds;
	 * never shown in the all-in-one build.
	 */
	public boolean shallShowObdavikAdButton() {
		if (isAllInOneVersion()) return false;
		int number = m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).getInt(getPlayedQuestionsSettingsString(), 0);
		return (number >= ((isAdsVersion()) ? 20 : s_freeQuestionsNumber));
	}
	
	/**
	 * Same rule as the ad button, except the ads build threshold is 10.
	 */
	public boolean shallShowObdavikAdSectionIcon() {
		if (isAllInOneVersion()) return false;
		int number = m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).getInt(getPlayedQuestionsSettingsString(), 0);
		return (number >= ((isAdsVersion()) ? 10 : s_freeQuestionsNumber));
	}

	/**
	 * Raises the lifetime played counter, then the per-session counter that drives session
	 * analytics.
	 */
	private void registerQuestionPlayed() {
		SharedPreferences pref = m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		int number = pref.getInt(getPlayedQuestionsSettingsString(), 0);
		editor.putInt(getPlayedQuestionsSettingsString(), number + 1);
		editor.commit();
		
		registerCurrentSessionPlayedQuestions();
	}
	
	public boolean has15DaysInstallRegisteration() {
		return m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).getBoolean(
				get15DaysInstallSettingsString(), 
				false
				);
	}
	
	public void register15DaysInstall() {
		SharedPreferences.Editor editor = m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).edit();
		editor.putBoolean(get15DaysInstallSettingsString(), true);
		editor.commit();
	}
	
	
	private String get15DaysInstallSettingsString()	{ return new String("registered_15_days_install"); } 
	private String getPlayedQuestionsSettingsString() { return new String("played_questions_counter"); } 

	/**
	 * Questions played since the last registerLaunch, which resets this counter to 0.
	 */
	public Integer getCurrentSessionPlayedQuestion() {
		return m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).getInt(getSessionPlayedQuestionsSettingsString(), 0);
	}
	
	private void resetCurrentSessionPlayedQuestions() {
		SharedPreferences.Editor editor = m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).edit();
		editor.putInt(getSessionPlayedQuestionsSettingsString(), 0);
		editor.commit();
	}

	/**
	 * Passes the new session count to three threshold checks, and each logs only on an exact
	 * match. A session that reaches 20 questions therefore logs once at 5, once at 10 and once at
	 * 20.
	 */
	private void registerCurrentSessionPlayedQuestions() {
		SharedPreferences pref = m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		int number = pref.getInt(getSessionPlayedQuestionsSettingsString(), 0);
		editor.putInt(getSessionPlayedQuestionsSettingsString(), number + 1);
		editor.commit();
		
		register5QuestionsSessions(number + 1);
		register10QuestionsSessions(number + 1);
		register20QuestionsSessions(number + 1);
	}
	
	private String getSessionPlayedQuestionsSettingsString() { return new String("session_played_questions_counter"); }

	private String getShowAdsDueToDaysLimitSettingsString() {	
		return new String("show_ads_version_due_to_days_limit");
	}

	/**
	 * Maps levels to stored ints from FREE as 0 up to PROFESSIONAL as 4, which is reached through
	 * the default branch.
	 */
	public int complexityLevelToInt(TLevelType i_complexity) {
		
		switch(i_complexity) {
			case FREE: return 0;
			case EASY: return 1;
			case MEDIUM: return 2;
			case HARD: return 3;
			default: return 4;
		}
	}
	
	/**
	 * Whole days by integer division of minutes, so 2879 minutes gives 1 day and 2880 gives 2.
	 */
	public int GetDaysSinceFirstInstallation() {
		
		return GetMinutesSinceInstallation() / (24 * 60);
	}
	
	/**
	 * Subtracts the package's first-install time from now in milliseconds and divides by 60000
	 * with truncation, so 3 days give 4320 minutes. Returns 0 if the package lookup fails.
	 */
	public int GetMinutesSinceInstallation() {	
		
	    try {
			long firstInstallTime = m_context.getPackageManager().getPackageInfo(m_context.getPackageName(), PackageManager.GET_PERMISSIONS).firstInstallTime;
		    long currentTime = new Date().getTime();
		    long timeDifference = currentTime - firstInstallTime;
		    return (int)(timeDifference / (60 * 1000));
			
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * Shown at most once: after one registerRateUsShow it is false. Before that, it becomes true
	 * from the second day after install or from the fourth recorded launch.
	 */
	public boolean shallShowRateUs() {

		if (getRateUsShowNumbers() >= 1) {
			return false;
		}
		if (GetDaysSinceFirstInstallation() >= 2) return true;
		if (getLaunchTimes() >= 4) return true;
		return false;
		}
	
	public int getLaunchTimes() {
		return  m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).getInt(
				getLaunchTimesSettingsString(),
				0);
	}
	
	
	/**
	 * Raises the stored launch count, makes the new value the current session number and clears
	 * the per-session played counter. Call it once per start, before any questions are finished,
	 * so session analytics use the right session.
	 */
	public int registerLaunch() {
		SharedPreferences pref = m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE);;
		SharedPreferences.Editor editor = pref.edit();
		int launch_times = pref.getInt(getLaunchTimesSettingsString(), 0);
		editor.putInt(getLaunchTimesSettingsString(), launch_times + 1);
		editor.commit();
		m_currentSession = launch_times + 1;
		resetCurrentSessionPlayedQuestions();
		return m_currentSession;
	}
	
	public int getRateUsShowNumbers() {
		return m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).getInt(
				getShowRateUsSettingsString(), 
				0
				);
	}
	
	public void registerRateUsShow() {

		SharedPreferences pref = m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE);;
		SharedPreferences.Editor editor = pref.edit();
		int counter = pref.getInt(getShowRateUsSettingsString(), 0);
		editor.putInt(getShowRateUsSettingsString(), counter + 1);
		editor.commit();			
	}

	private String getShowRateUsSettingsString() { 	return new String("show_rate_us_counter");	}

	private String getLaunchTimesSettingsString() { 	return new String("launch_times");	}
	
	public void RegisterActivityShown(GiftType i_activity) {

		SharedPreferences.Editor editor = m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).edit();
		editor.putBoolean(getActivitySettingsString(i_activity), true);
		editor.commit();
	}
	
	/**
	 * True once RegisterActivityShown has stored the gift type; keys use the enum name, for
	 * example activity_EGGS.
	 */
	public boolean WasActivityShow(GiftType i_activity) {
		
		return m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).getBoolean(
				getActivitySettingsString(i_activity), 
				false
				);
	}	

	private String getActivitySettingsString(GiftType i_activity) {	
		return new String("activity_" + i_activity);	
	}

	private int getSharePopUp() {
		
		return m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).getInt(
				getSharePopUpSettingsString(), 
				0
				);
	}
	
	public void registerSharePopUp() {
		
		SharedPreferences pref = m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE);;
		SharedPreferences.Editor editor = pref.edit();
		int counter = pref.getInt(getSharePopUpSettingsString(), 0);
		editor.putInt(getSharePopUpSettingsString(), counter + 1);
		editor.commit();
	}
	
	/**
	 * True until registerSharePopUp has been called four times.
	 */
	public boolean showSharePopUp() {
		return getSharePopUp() < 4;
	}
	
	private String getSharePopUpSettingsString() {	return new String("share_popup");	}

	private String getActivityLevelSettingsString(GiftType i_activity) {	
		return new String("activity_" + i_activity + "_level");	
	}
	
	public int getActivityCurrentLevel(GiftType i_activity) {
		
		return m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).getInt(
				getActivityLevelSettingsString(i_activity), 
				0
				);
	}	
	
	/**
	 * Adds one to the gift type's level counter with no upper bound; reads start from 0.
	 */
	public void finishActivityCurrentLevel(GiftType i_activity) {
		
		SharedPreferences pref = m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE);;
		SharedPreferences.Editor editor = pref.edit();
		int counter = pref.getInt(getActivityLevelSettingsString(i_activity), 0);
		editor.putInt(getActivityLevelSettingsString(i_activity), counter + 1);
		editor.commit();
	}	
	
	public int getNextSurpriseIndex() {
		
		return m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).getInt(
				getCurrentSurpriseSettingString(), 
				0
				);
	}
	
	/**
	 * Adds one to the surprise index with no wrap-around; callers get the raw index from
	 * getNextSurpriseIndex.
	 */
	public void moveToNextSurprise() {
		
		int index = getNextSurpriseIndex();
		
		SharedPreferences.Editor editor = m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).edit();
		editor.putInt(getCurrentSurpriseSettingString(), index + 1);
		editor.commit();
	}
	
	private String getCurrentSurpriseSettingString() { 	return new String("gift_index");	}
	
	
	public int getPlayedQuestionsNumber() {
		
		return m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).getInt(
				getPlayedQuestionsSettingsString(), 
				0
				);
	}
	
	/**
	 * A missing count reads as 5, so the first registerCorrectImageMatch stores 6.
	 */
	public int getCorrectImageMatches() {
		
		return m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).getInt(
				getQuestionCorrectMatchesSettingString(), 
				5
				);
	}
	
	public void registerCorrectImageMatch() {
		
		int count = getCorrectImageMatches();
		
		SharedPreferences.Editor editor = m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).edit();
		editor.putInt(getQuestionCorrectMatchesSettingString(), count + 1);
		editor.commit();
	}
	
	public boolean hasTreeGift() {
		
		return m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).getBoolean(
				getTreeGiftSettingString(), 
				false
				);
	}
	
	public void registerTreeGift() {
		
		SharedPreferences.Editor editor = m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).edit();
		editor.putBoolean(getTreeGiftSettingString(), true);
		editor.commit();
	}
	
	private String getTreeGiftSettingString() { 	return new String("tree_gift");	}
	
	/**
	 * Highest unlocked item for each dress part, starting at 1.
	 */
	public int getDressPartLatestIndex(TDressPart i_part) {

		
		return m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).getInt(
				getDressPartLatestIndexSettingString(i_part), 
				1
				);
	}
	
	/**
	 * Capped at 10: when the stored index is 10 or more nothing is written, so repeated calls stop
	 * at 10.
	 */
	public void increaseDressPartIndex(TDressPart i_part) {
		
		int index = getDressPartLatestIndex(i_part);
		
		if (index >= 10) return;
		
		SharedPreferences.Editor editor = m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).edit();
		editor.putInt(getDressPartLatestIndexSettingString(i_part), index + 1);
		editor.commit();
	}	
	
	/**
	 * Last selected item for each dress part, 0 when nothing is stored; it is set independently of
	 * the latest index.
	 */
	public int getDressPartRecentIndex(TDressPart i_part) {
		
		return m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).getInt(
				getDressPartRecentIndexSettingString(i_part), 
				0
				);
	}
	
	public void setDressPartRecentIndex(TDressPart i_part, int i_index) {
		
		SharedPreferences.Editor editor = m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).edit();
		editor.putInt(getDressPartRecentIndexSettingString(i_part), i_index);
		editor.commit();
	}

	private String getDressPartLatestIndexSettingString(TDressPart i_part) {
		return new String("dress_latest_index" + i_part);
	}
	
	private String getDressPartRecentIndexSettingString(TDressPart i_part) {
		return new String("dress_recent_index" + i_part);
	}

	private String getQuestionCorrectMatchesSettingString() { 	return new String("correct_matches");}

	private void registerDressHelpNeeded(boolean i_needed) {
		
		SharedPreferences.Editor editor = m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).edit();
		editor.putBoolean(getDressHelpNeedSettingString(), i_needed);
		editor.commit();
	}
	
	/**
	 * Help counts as needed by default, until any dress part is matched.
	 */
	public boolean isDressHelpNeeded() {
		
		return m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).getBoolean(
				getDressHelpNeedSettingString(), 
				true
				);
	}

	/**
	 * Also records that dress help is no longer needed, in a separate commit made before the
	 * part's matched flag.
	 */
	public void registerDressPartMatched(TDressPart i_part) {
		
		registerDressHelpNeeded(false);
		SharedPreferences.Editor editor = m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).edit();
		editor.putBoolean(getDressPartMatchedSettingString(i_part), true);
		editor.commit();
	}
	
	public boolean isDressPartMatched(TDressPart i_part) {
		
		return m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).getBoolean(
				getDressPartMatchedSettingString(i_part), 
				false
				);
	}

	private String getDressHelpNeedSettingString() { 	return new String("dress_help_need");}
	
	private String getDressPartMatchedSettingString(TDressPart i_part) { 	return new String("dress_part_ " + i_part + "_matched");}

	private String getSession20QuestionsSettingString() { return new String("sessions_with_20_questions_solved"); } 

	/**
	 * Stores a count of sessions only at the 20-question threshold. It then logs an event with the
	 * session number, plus an extra event naming both values for sessions 1, 3, 6, 10 and 20. For
	 * example, the tenth question in launch 3 logs the 10-questions event and the event for 3
	 * opens with 10 questions.
	 */
	public void registerSessionXQuestions(int i_questionsNumber) {
	
		SharedPreferences pref = m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		if (i_questionsNumber == 20) {
			int session_20_questions_solved = pref.getInt(getSession20QuestionsSettingString(), 0);
			editor.putInt(getSession20QuestionsSettingString(), session_20_questions_solved + 1);
		}
		editor.commit();
		
		String question_number = new Integer(i_questionsNumber).toString();
		m_analyticsLogger.logEvent(question_number + "_questions_session", "times", new Integer(m_currentSession).toString());
		switch (m_currentSession) {
		case 1:
			m_analyticsLogger.logEvent("iap_1_opens__" + question_number + "_questions");
			break;
		case 3:
			m_analyticsLogger.logEvent("iap_3_opens__" + question_number + "_questions");
			break;
		case 6:
			m_analyticsLogger.logEvent("iap_6_opens__" + question_number + "_questions");
			break;
		case 10:
			m_analyticsLogger.logEvent("iap_10_opens__" + question_number + "_questions");
			break;
		case 20:
			m_analyticsLogger.logEvent("iap_20_opens__" + question_number + "_questions");
			break;
		}
	}
	
	private void register20QuestionsSessions(int i_questions) {
		registerXQuestionsSessions(20, i_questions);
	}

	private void register10QuestionsSessions(int i_questions) {
		registerXQuestionsSessions(10, i_questions);
	}

	private void register5QuestionsSessions(int i_questions) {
		registerXQuestionsSessions(5, i_questions);
	}

	/**
	 * Fires only on exact equality, so each threshold is reported once per session as the counter
	 * passes it.
	 */
	private void registerXQuestionsSessions(int i_questionToRegister, int i_questions) {
		if (i_questions == i_questionToRegister) {
			registerSessionXQuestions(i_questionToRegister);
		}
	}
}
