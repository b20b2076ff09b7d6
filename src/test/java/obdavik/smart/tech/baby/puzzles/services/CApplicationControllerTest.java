/*
 * Unit checks on the CApplicationController counters: ads shown on back, the question countdown
 * before a full-page ad, dress-part indexes, and launch and session counts. Each test gets the
 * controller through instance() from a bare Activity after Host.reset(). It then asserts how each
 * counter moves, where it stops and what resets it.
 */
package obdavik.smart.tech.baby.puzzles.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obdavik.tech.babypuzzles_animals.lib.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import obdavik.smart.tech.baby.puzzles.services.CApplicationController.TDressPart;

/** The controller's counters that the menu, the splash and the lesson rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class CApplicationControllerTest {

	private CApplicationController m_controller;

	@Before
	public void setUp() throws Exception {
		Host.reset();
		Host.registerSounds();
		m_controller = CApplicationController.instance(Robolectric.buildActivity(Activity.class).setup().get());
	}

	@Test
	public void backAdsCountStopsAtZeroUntilNextStart() {
		for (int i = 0; i < 4; i++) {
			// Four back ads leave none to show, a fifth keeps it that way, and only onAppStart()
			// makes one due again.
			m_controller.obdavikAdWasShownOnBack();
		}
		assertFalse(m_controller.shallShowObdavikAdOnBack());
		m_controller.obdavikAdWasShownOnBack();
		assertFalse(m_controller.shallShowObdavikAdOnBack());
		m_controller.onAppStart();
		assertTrue(m_controller.shallShowObdavikAdOnBack());
	}

	@Test
	public void adCountdownStopsAtZeroUntilAnAdShows() {
		// needToShowAd() stays false for each of the first s_questionsToLoadBeforeAd finishes and
		// turns true after the last. It stays true on one more finish, and registerAdShow() clears
		// it.
		for (int i = 0; i < CApplicationController.s_questionsToLoadBeforeAd; i++) {
			assertFalse(m_controller.needToShowAd());
			m_controller.registerQuestionFinishForAdShow();
		}
		assertTrue(m_controller.needToShowAd());
		m_controller.registerQuestionFinishForAdShow();
		assertTrue(m_controller.needToShowAd());
		m_controller.registerAdShow();
		assertFalse(m_controller.needToShowAd());
	}

	@Test
	public void dressPartIndexRisesFromOneAndStopsAtTen() {
		assertEquals(1, m_controller.getDressPartLatestIndex(TDressPart.HAT));
		// Twelve increases from 1 would reach 13, but the index stops at 10, while CROWN keeps its
		// own index of 1.
		for (int i = 0; i < 12; i++) {
			m_controller.increaseDressPartIndex(TDressPart.HAT);
		}
		assertEquals(10, m_controller.getDressPartLatestIndex(TDressPart.HAT));
		assertEquals(1, m_controller.getDressPartLatestIndex(TDressPart.CROWN));
	}

	@Test
	public void launchesCountAndStartAFreshSession() {
		assertEquals(1, m_controller.registerLaunch());
		m_controller.finishQuestion(ILesson.TSectionType.ANIMALS, 1, 1, 3);
		assertEquals(1, (int) m_controller.getCurrentSessionPlayedQuestion());
		// A second launch returns 2 and resets the session's played count to 0, while the total
		// played stays 1.
		assertEquals(2, m_controller.registerLaunch());
		assertEquals(2, m_controller.getLaunchTimes());
		assertEquals(0, (int) m_controller.getCurrentSessionPlayedQuestion());
		assertEquals(1, m_controller.getPlayedQuestionsNumber());
	}
}
