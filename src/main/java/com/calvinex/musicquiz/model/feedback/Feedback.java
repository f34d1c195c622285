/*
 * Defines feedback as raw sound ids plus messages read through a Context; Companion.forScore picks
 * the subclass for a score using the limits held in QuizConfig.
 */
package com.calvinex.musicquiz.model.feedback;

import android.content.Context;

import kotlin.jvm.internal.DefaultConstructorMarker;

import com.calvinex.musicquiz.model.quiz2.QuizConfig;

import java.util.List;

public abstract class Feedback {
    public static final Companion Companion = new Companion(null);

    public abstract List<Integer> getSounds();

    public abstract List<String> getMessages(Context context);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * With the initial limits 4000 and 11000, a score of 4000 gives LowScoreFeedback, 4001 to
         * 11000 give CorrectFeedback, and 11001 gives HighScoreFeedback; a limit that is not a
         * number makes parseInt throw.
         */
        public final Feedback forScore(int score) {
            int lowScoreMax = Integer.parseInt(QuizConfig.Companion.getLowScoreLimit());
            Feedback feedback;
            if (score >= 0 && lowScoreMax >= score) {
                feedback = new LowScoreFeedback();
            } else if (lowScoreMax <= score && Integer.parseInt(QuizConfig.Companion.getHighScoreLimit()) >= score) {
                feedback = new CorrectFeedback();
            } else {
                feedback = new HighScoreFeedback();
            }

            return feedback;
        }
    }
}
