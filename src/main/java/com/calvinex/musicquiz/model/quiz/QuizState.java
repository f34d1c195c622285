/*
 * Each quiz state is started on entry and paused when QuizContext leaves it.
 */
package com.calvinex.musicquiz.model.quiz;

public interface QuizState {

    void start();

    void pause();
}
