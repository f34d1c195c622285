/*
 * Stores quiz settings in static fields reached through Companion accessors, so every caller in
 * the process shares one copy: the low and high score limits that Feedback.forScore parses, the
 * week and month keys, an enabled flag and the last code. Setters throw through Intrinsics on
 * null, and values return to their initializers only when the class is loaded again.
 */
package com.calvinex.musicquiz.model.quiz2;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class QuizConfig {
    /**
     * The limits are kept as strings and parsed with Integer.parseInt on each forScore call, so a
     * non-numeric value set here throws there rather than in the setter.
     */
    private static String lowScoreLimit = "4000";
    /**
     * Scores above the low limit and up to this value get CorrectFeedback; anything higher gets
     * HighScoreFeedback.
     */
    private static String highScoreLimit = "11000";
    /**
     * Week of the year and month of the server time, which key the weekly and monthly boards;
     * FirebaseTask.checkWeek sets them.
     */
    private static String week = "46";
    private static String month = "11";
    /**
     * False until setEnabled(true) is called.
     */
    private static boolean enabled;
    private static String lastCode = "";
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String getLowScoreLimit() {
            return QuizConfig.lowScoreLimit;
        }

        public final void setLowScoreLimit(String lowScoreLimit) {
            Intrinsics.checkParameterIsNotNull(lowScoreLimit, "<set-?>");
            QuizConfig.lowScoreLimit = lowScoreLimit;
        }

        public final void setEnabled(boolean enabled) {
            QuizConfig.enabled = enabled;
        }

        public final String getHighScoreLimit() {
            return QuizConfig.highScoreLimit;
        }

        public final void setHighScoreLimit(String highScoreLimit) {
            Intrinsics.checkParameterIsNotNull(highScoreLimit, "<set-?>");
            QuizConfig.highScoreLimit = highScoreLimit;
        }

        public final String getWeek() {
            return QuizConfig.week;
        }

        public final void setWeek(String week) {
            Intrinsics.checkParameterIsNotNull(week, "<set-?>");
            QuizConfig.week = week;
        }

        public final String getMonth() {
            return QuizConfig.month;
        }

        public final void setMonth(String month) {
            Intrinsics.checkParameterIsNotNull(month, "<set-?>");
            QuizConfig.month = month;
        }

        public final void setLastCode(String lastCode) {
            Intrinsics.checkParameterIsNotNull(lastCode, "<set-?>");
            QuizConfig.lastCode = lastCode;
        }

        public final boolean isEnabled() {
            return QuizConfig.enabled;
        }

        public final String getLastCode() {
            return QuizConfig.lastCode;
        }
    }
}
