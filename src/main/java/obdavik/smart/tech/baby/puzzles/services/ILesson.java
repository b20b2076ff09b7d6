package obdavik.smart.tech.baby.puzzles.services;

import android.app.Activity;

import com.obdavik.tech.general.utils.OnActivityFinishListener;
import com.obdavik.tech.gifts.SurprisePage;

/**
 * What a lesson screen offers to QuestionPageData, which builds and checks its questions.
 */
public interface ILesson {
	/**
	 * The lesson's section, which picks its pictures and its sticker album.
	 */
	enum TSectionType {
		ANIMALS,
		CARS,
		TOOLS,
		FRUITS,
		TOYS,
		MUSIC,
		MAKEUP,
		CLOTHES,
		DINOSAURS,
		ACCESSORIES,
		SHAPES,
		COLORS,
		NUMBERS,
		LETTERS,
		VEGETABLES
	};
	Activity getContext();
	void handleExitQuestion(int score);
	OnActivityFinishListener getActivityFinishListener();
	/** Returns how long the gift stays on screen in ms, 0 when none is given. */
	long showGiftIfNeeded();
	SurprisePage GetSurprisePage();
	void loadQuestion();
	void playImageSounds(Integer imageIndex);
	int getCurrentSectionImagesNumber();
	String getCurrentSectionImagePrefix();
}
