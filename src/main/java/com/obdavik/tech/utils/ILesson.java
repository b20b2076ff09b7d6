/*
 * Declares what a lesson screen must offer its helpers: its section type, hosting Activity,
 * complexity level, level and question navigation, question timing, help playback, time-out
 * handling and the full-version purchase. No behaviour is defined here, so each implementing class
 * decides how these calls combine.
 */
package com.obdavik.tech.utils;

import android.app.Activity;
import android.widget.ImageView;

import java.util.Date;

public interface ILesson {
    /**
     * The six content sections a lesson can belong to. getType returns one of these.
     */
    enum TSectionType{
        ANIMALS,
        CARS,
        TOOLS,
        FRUITS,
        TOYS,
        MUSIC
    };
    TSectionType getType();
    Activity getContext();
    void exit();
    int getComplexityLevel();
    void setComplexityLevel(int level);
    void setIconView(int icon, int requestId, ImageView view);
    void loadLevelsPage(int levelRequestId, boolean isNext);

    boolean isFinishing();
    boolean isExiting();
    boolean isNewQuestion(int levelId, int icon);
    void finishQuestion(int levelId, int questionId, int totalQuestions);
    void handleExitQuestion(int levelId);
    Date getLastQuestionStartTime();
    Integer getQuestionIcon(int levelId, int questionId);
    void loadQuestion(int levelId, int questionId);
    void finishCurrentQuestion();
    void loadNextQuestion();
    void finishLevel(int packageCompleted);
    long playHelp();
    void handleTimeOut();
    void purchaseFullVersion();
}
