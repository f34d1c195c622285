package com.calvinex.musicquiz.model.quiz2;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Process-wide quiz settings held in static fields; every instance and caller shares them.
 */
public final class QuizConfig {
    /**
     * The limits are kept as strings and parsed on each use, so a setter can store text that later
     * makes Feedback.forScore throw.
     */
    private static String lowScoreLimit = "4000";
    private static String highScoreLimit = "11000";
    /**
     * As the values stand, minStreak is greater than maxStreak.
     */
    private static String minStreak = "46";
    private static String maxStreak = "11";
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

        public final String getMinStreak() {
            return QuizConfig.minStreak;
        }

        public final void setMinStreak(String minStreak) {
            Intrinsics.checkParameterIsNotNull(minStreak, "<set-?>");
            QuizConfig.minStreak = minStreak;
        }

        public final String getMaxStreak() {
            return QuizConfig.maxStreak;
        }

        public final void setMaxStreak(String maxStreak) {
            Intrinsics.checkParameterIsNotNull(maxStreak, "<set-?>");
            QuizConfig.maxStreak = maxStreak;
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
