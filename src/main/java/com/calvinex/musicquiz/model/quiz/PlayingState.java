package com.calvinex.musicquiz.model.quiz;

import android.media.MediaPlayer;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.greenrobot.eventbus.EventBus;

import com.calvinex.musicquiz.model.ActivityMessage;
import com.calvinex.musicquiz.model.PlayerCallback;
import com.calvinex.musicquiz.ui.callback.CountdownListener;
import com.calvinex.musicquiz.ui.helper.StoriesProgressView;

/**
 * The first quiz state; it advances only after both the view and the current song's media player
 * report ready, in either order.
 */
public final class PlayingState implements QuizState, PlayerCallback, CountdownListener {

    public static final Companion Companion = new Companion(null);

    private QuizContext quizContext;
    private boolean viewReady;
    private boolean mediaReady;

    public PlayingState(QuizContext quizContext) {
        this.quizContext = quizContext;
    }

    /**
     * Whichever of the two ready callbacks arrives second triggers the advance, so each sets its
     * own flag before checking the other.
     */
    @Override public void onViewReady() {
        viewReady = true;
        if (mediaReady) {
            // View and media player are both ready, move on to the next state
            QuizContext.advanceStateDefault(getQuizContext(), false, 1, null);
        }
    }

    /**
     * Called from the prepared listener that SongManager attaches in prepareCurrentPlayer.
     */
    @Override public void onPlayerReady(MediaPlayer mediaPlayer) {
        mediaReady = true;

        if (viewReady) {
            // View and media player are both ready, move on to the next state
            QuizContext.advanceStateDefault(getQuizContext(), false, 1, null);
        }

    }

    /**
     * Halts the progress bar before QuizContext swaps in the next state; does nothing if no
     * stories view has been set.
     */
    @Override public void pause() {
        StoriesProgressView storiesView = getQuizContext().getStoriesView();
        if (storiesView != null) {
            storiesView.pause();
        }
    }

    /** Registers for the callbacks and prepares the current song's media player */
    @Override public void start() {
        // Posted with false here, while PausedState posts true.
        EventBus.getDefault().post(new ActivityMessage(false));

        /** Get ready to receive the 'onReady' callback from media player */
        getQuizContext().getSongManager().setPlayerCallback(this);
        // Registering this state as listener is what routes the onViewReady callback here.
        getQuizContext().setQuizListener(this);

        /** Prepare the current media player */
        getQuizContext().getSongManager().prepareCurrentPlayer();
    }

    public QuizContext getQuizContext() {
        return quizContext;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
