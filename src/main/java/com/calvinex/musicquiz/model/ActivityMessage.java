package com.calvinex.musicquiz.model;

/**
 * Event telling whether to finish the activity
 *
 */
public final class ActivityMessage {

    /**
     * Whether to finish the activity or not
     * @return Whether to finish the activity
     */
    public boolean getFinished() {
        return finished;
    }

    private final boolean finished;

    public ActivityMessage(boolean finished) {
        this.finished = finished;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ActivityMessage)) return false;
        ActivityMessage other = (ActivityMessage) o;
        return finished == other.finished;
    }

    @Override
    public int hashCode() {
        // Matches equals: two messages are equal exactly when their finished flags match.
        return finished ? 1 : 0;
    }

    @Override
    public String toString() {
        return "ActivityMessage(finished=" + finished + ")";
    }

}
