package com.calvinex.musicquiz.model;

import android.support.annotation.NonNull;

public final class Choice {

    private final String value;

    /**
     * The string of the choice
     * @return The string of the choice
     */
    public String getValue() {
        return value;
    }

    /**
     * Whether this choice is the correct answer
     * @return If this choice equals correct answer
     */
    public boolean isCorrect() {
        return isCorrect;
    }

    private final boolean isCorrect;

    public Choice(@NonNull final String value, boolean isCorrect) {
        this.value = value;
        this.isCorrect = isCorrect;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Choice)) return false;
        Choice other = (Choice) o;
        // Value is marked non-null in the constructor but equals still handles null, so choices
        // built through other paths compare safely.
        return (value == null ? other.value == null : value.equals(other.value))
                && isCorrect == other.isCorrect;
    }

    @Override
    public int hashCode() {
        // Combines the value hash with the flag, so "A" correct and "A" incorrect hash
        // differently, matching equals.
        return (value != null ? value.hashCode() : 0) * 31 + (isCorrect ? 1 : 0);
    }

    @Override
    public String toString() {
        return "Choice(value=" + value + ", isCorrect=" + isCorrect + ")";
    }

}
