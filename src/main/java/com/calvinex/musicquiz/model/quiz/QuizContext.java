/*
 * Holds the shared quiz objects and views, and drives a state machine over PlayingState,
 * QuestionStage, IntroStage and PausedState. States are built with this context and use its
 * getters, then call advanceState, which pauses the old state, picks the next from the old state's
 * class and starts it. SongManager and PointCalculator are process-wide singletons, so their data
 * outlives this object. Views stay null until a caller sets them.
 */
package com.calvinex.musicquiz.model.quiz;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.ViewGroupKt;

import kotlin.Pair;
import kotlin.sequences.Sequence;

import com.hanks.htextview.scale.ScaleTextView;
import com.calvinex.musicquiz.model.ChoiceSet;
import com.calvinex.musicquiz.model.QuestionQueue;
import com.calvinex.musicquiz.model.SongInfo;
import com.calvinex.musicquiz.model.quiz2.PointCalculator;
import com.calvinex.musicquiz.model.quiz2.SongManager;
import com.calvinex.musicquiz.ui.callback.CountdownListener;
import com.calvinex.musicquiz.ui.helper.StoriesProgressView;

import java.util.ArrayList;
import java.util.Iterator;

/** The quiz context moves the quiz through its states:
 *  Playing, Question, Intro and Paused,
 *  and determines which state comes next
 */
public final class QuizContext {

    /** AppContext */
    private final Context context;

    /** Contains all PlayList information required to run the quiz */
    private SongManager songManager;

    /** List of in-order 'questions' comprised of a choice set, and song and media player object */
    private ArrayList<Pair<ChoiceSet, Pair<SongInfo, MediaPlayer>>> songQueue;

    /** Point calculator that tracks streaks, time and score */
    private PointCalculator pointCalculator;

    /**
     * The played-songs queue owned by SongManager; songQueue is the question list it returns.
     */
    private QuestionQueue history;

    /**
     * Starts as PlayingState and is replaced by advanceState or setState.
     */
    private QuizState state;

    private int currentIndex;

    /**
     * Starts empty and this class never adds to it; entries come from callers of getAnswers.
     */
    private ArrayList<Boolean> answers;

    /** Listener set by the current state */
    private CountdownListener quizListener;
    /**
     * These views stay null until their setters run, so every use must handle null, as
     * setButtonsEnabled and PlayingState.pause do.
     */
    private TextView labelView;
    private ScaleTextView titleView;
    private StoriesProgressView storiesView;
    private ViewGroup container;
    private ScaleTextView scoreView;

    /** Start state is always PlayingState */
    public QuizContext(Context context) {
        this.context = context;
        // The first state is created here but not started; start() runs it.
        this.state = new PlayingState(this);

        this.songManager = SongManager.Companion.getInstance();
        this.pointCalculator = PointCalculator.Companion.getInstance();
        // Read once here from the singleton, so this is the manager's own played-songs object.
        this.history = this.songManager.getPlayedSongs();
        this.songQueue = this.history.getQuestions();
        this.answers = new ArrayList<>();
    }

    /** Enables / disables the children of the container */
    public static /* synthetic */ void setButtonsEnabledDefault(QuizContext quizContext, boolean enabled, int defaults, Object marker) {
        // When bit 0 of defaults is set, the enabled argument is ignored and true is used; marker
        // is unused.
        if ((defaults & 1) != 0) {
            enabled = true;
        }

        quizContext.setButtonsEnabled(enabled);
    }

    public final SongManager getSongManager() {
        return songManager;
    }

    public final void setTitleView(ScaleTextView titleView) {
        this.titleView = titleView;
    }

    public final void setLabelView(TextView labelView) {
        this.labelView = labelView;
    }

    public final void setContainer(ViewGroup container) {
        this.container = container;
    }

    public final void setStoriesView(StoriesProgressView storiesView) {
        this.storiesView = storiesView;
    }

    /** Pauses the current state before setting new, and then starts the new state */
    public static /* synthetic */ void advanceStateDefault(QuizContext quizContext, boolean isHighScore, int defaults, Object marker) {
        // Bit 0 of defaults replaces isHighScore with false; PlayingState calls this with defaults
        // 1.
        if ((defaults & 1) != 0) {
            isHighScore = false;
        }

        quizContext.advanceState(isHighScore);
    }

    /**
     * Example: from QuestionStage with isHighScore true, the next state is PausedState, and with
     * false it is IntroStage; from PausedState or a null state, nothing changes after the pause
     * call.
     */
    public void advanceState(boolean isHighScore) {
        // The old state is paused before the next one is chosen, so even a call that ends in the
        // early return pauses it.
        if (this.state != null) {
            this.state.pause();
        }

        QuizState nextState;
        if (this.state instanceof PlayingState) {
            nextState = new QuestionStage(this);
        } else if (this.state instanceof QuestionStage) {
            nextState = isHighScore
                    ? new PausedState(this)
                    : new IntroStage(this);
        } else if (this.state instanceof IntroStage) {
            nextState = new QuestionStage(this);
        } else {
            return;
        }

        this.state = nextState;

        if (this.state != null) {
            // start runs after the field is replaced, so anything the new state does in start,
            // such as calling advanceState again, sees it as current.
            this.state.start();
        }
    }

    public final void setQuizListener(CountdownListener quizListener) {
        this.quizListener = quizListener;
    }

    /**
     * Replaces the state without calling pause on the old one or start on the new one.
     */
    public final void setState(QuizState state) {
        this.state = state;
    }

    public final void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public final PointCalculator getPointCalculator() {
        return pointCalculator;
    }

    public final void setScoreView(ScaleTextView scoreView) {
        this.scoreView = scoreView;
    }

    /**
     * Toggles only the direct children of container, not deeper descendants, and does nothing
     * while container is null.
     */
    public final void setButtonsEnabled(boolean enabled) {
        ViewGroup container = this.container;
        if (container != null) {
            Sequence<View> children = ViewGroupKt.getChildren(container);
            if (children != null) {
                Iterator<View> iterator = children.iterator();

                while (iterator.hasNext()) {
                    iterator.next().setEnabled(enabled);
                }
            }
        }

    }

    public final ArrayList<Pair<ChoiceSet, Pair<SongInfo, MediaPlayer>>> getSongQueue() {
        return songQueue;
    }

    public final int getCurrentIndex() {
        return currentIndex;
    }

    public final ArrayList<Boolean> getAnswers() {
        return answers;
    }

    public final ViewGroup getContainer() {
        return container;
    }

    public final ScaleTextView getTitleView() {
        return titleView;
    }

    public final TextView getLabelView() {
        return labelView;
    }

    public final StoriesProgressView getStoriesView() {
        return storiesView;
    }

    public final CountdownListener getQuizListener() {
        return quizListener;
    }

    public final ScaleTextView getScoreView() {
        return scoreView;
    }

    /**
     * Starts the current state without pausing or changing it; right after construction, this
     * begins PlayingState.
     */
    public final void start() {
        if (this.state != null) {
            this.state.start();
        }
    }

    public final Context getContext() {
        return this.context;
    }
}
