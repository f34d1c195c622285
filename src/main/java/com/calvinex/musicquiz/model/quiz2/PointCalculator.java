/*
 * Keeps one quiz's running score in a single shared object: callers update the streak and answer
 * time, then addScore turns them into points and adds them to the totals. getInstance returns the
 * same instance each time, created lazily through PointCalculatorProvider and Holder, so reset
 * must run between quizzes.
 */
package com.calvinex.musicquiz.model.quiz2;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class PointCalculator {
    private int streak;
    private int totalScore;
    private float time;
    private int timeBonusTotal;
    private int bonusTotal;
    public static final Companion Companion = new Companion(null);
    private static final Lazy lazyInstance$delegate = LazyKt.lazy(PointCalculatorProvider.INSTANCE);

    public static final class Companion {
        static final KProperty[] $$delegatedProperties = new KProperty[]{(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Companion.class), "instance", "getInstance()Lcom/calvinex/musicquiz/model/singleton/PointCalculator;"))};

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final PointCalculator getInstance() {
            Lazy instanceDelegate = PointCalculator.lazyInstance$delegate;
            return (PointCalculator) instanceDelegate.getValue();
        }
    }

    static final class Holder {
        private static final PointCalculator instance;
        public static final Holder INSTANCE = new Holder();

        public final PointCalculator getInstance() {
            return instance;
        }

        private Holder() {
        }

        static {
            instance = new PointCalculator((DefaultConstructorMarker) null);
        }
    }

    private PointCalculator() {
    }

    /**
     * Example: a time of 6 gives (6/3)^2 * 12 = 48, then 48 * 1.15 + 250 = 305.2, truncated to
     * 305; a time of 0 gives the floor of 250.
     */
    private final int getTimeBonus() {
        double newPoints = (float) Math.pow(this.time / 3, 2) * 12;
        return (int) (newPoints * 1.15D + 250);
    }

    private final int getStreakBonus() {
        // Streaks of 2, 3 and 4 earn 50, 100 and 150, streaks of 5 to 10 earn 200, and a streak of
        // 0 or 1 earns nothing.
        return this.streak == 2 ? 50 : (this.streak == 3 ? 100 : (this.streak == 4 ? 150 : (5 <= this.streak && 10 >= this.streak ? 200 : 0)));
    }

    public final void setTime(float time) {
        this.time = time;
    }

    /**
     * Reads streak and time as they stand, so set them first; for example, a streak of 3 and a
     * time of 6 give 100 + 305 = 405 points, adding 305 to timeBonusTotal and 100 to bonusTotal.
     */
    public final int addScore() {
        int streakBonus = this.getStreakBonus();
        int timeBonus = this.getTimeBonus();
        int newPoints = streakBonus + timeBonus;
        this.timeBonusTotal += timeBonus;
        this.totalScore += newPoints;
        this.bonusTotal += streakBonus;
        return newPoints;
    }

    public final int getBonusTotal() {
        return this.bonusTotal;
    }

    public final int getTimeBonusTotal() {
        return this.timeBonusTotal;
    }

    public final int getTotalScore() {
        return this.totalScore;
    }

    /**
     * Clears every counter, including the streak and time, so the shared instance can serve a new
     * quiz.
     */
    public final void reset() {
        this.streak = 0;
        this.totalScore = 0;
        this.time = 0.0F;
        this.timeBonusTotal = 0;
        this.bonusTotal = 0;
    }

    public final void resetStreak() {
        this.streak = 0;
    }

    public final void incrementStreak() {
        ++this.streak;
    }

    public PointCalculator(DefaultConstructorMarker marker) {
        this();
    }
}
