/*
 * Terminal quiz state, reached from QuestionStage when advanceState gets isHighScore true; start
 * posts ActivityMessage(true) on the default EventBus, and pause does nothing.
 */
package com.calvinex.musicquiz.model.quiz;

import org.greenrobot.eventbus.EventBus;

import com.calvinex.musicquiz.model.ActivityMessage;

public final class PausedState implements QuizState {

    private QuizContext quizContext;

    public PausedState(QuizContext quizContext) {
        this.quizContext = quizContext;
    }

    @Override public void pause() {

    }

    @Override public void start() {
        EventBus.getDefault().post(new ActivityMessage(true));
    }
}
