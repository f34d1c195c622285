package com.calvinex.musicquiz.model;

/**
 * Class used for handling properties and events of the detail tabs
 *
 * Used for combining a back event and a selected tab position
 */
public final class DetailAdapterHandler {
    /**
     * Returns whether a back event is occurring or not
     * @return Whether a back event is occurring
     */
    public boolean isBackAttempt() {
        return isBackAttempt;
    }

    private final boolean isBackAttempt;

    /**
     * Returns the current selected tab
     * @return The current selected tab
     */
    public int getSelectedTabPosition() {
        return selectedTabPosition;
    }

    private final int selectedTabPosition;

    public DetailAdapterHandler(boolean isBackAttempt, int selectedTabPosition) {
        this.isBackAttempt = isBackAttempt;
        this.selectedTabPosition = selectedTabPosition;
    }

    public DetailAdapterHandler() {
        // -1 marks no selected tab; code reading the position must treat it as absent rather than
        // as an index.
        this(false, -1);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DetailAdapterHandler)) return false;
        DetailAdapterHandler other = (DetailAdapterHandler) o;
        return isBackAttempt == other.isBackAttempt
                && selectedTabPosition == other.selectedTabPosition;
    }

    @Override
    public int hashCode() {
        // For example, a back attempt on tab 2 hashes to 1 * 31 + 2 = 33, while no back attempt on
        // tab 33 also gives 33; equals still tells them apart.
        return (isBackAttempt ? 1 : 0) * 31 + selectedTabPosition;
    }

    @Override
    public String toString() {
        return "DetailAdapterHandler(isBackAttempt=" + isBackAttempt
                + ", selectedTabPosition=" + selectedTabPosition + ")";
    }

}
