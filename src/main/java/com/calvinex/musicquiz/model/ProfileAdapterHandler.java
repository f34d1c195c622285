package com.calvinex.musicquiz.model;

/**
 * Event on the profile page
 *
 */
public final class ProfileAdapterHandler {

    /**
     * Whether a back event is occuring or not
     * @return Whether a back event is occuring
     */
    public boolean isBackEvent() {
        return backEvent;
    }

    private final boolean backEvent;

    public ProfileAdapterHandler(boolean backEvent) {
        this.backEvent = backEvent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ProfileAdapterHandler)) return false;
        ProfileAdapterHandler other = (ProfileAdapterHandler) o;
        // Only the back flag is compared, so any two events with the same flag are
        // interchangeable.
        return backEvent == other.backEvent;
    }

    @Override
    public int hashCode() {
        return backEvent ? 1 : 0;
    }

    @Override
    public String toString() {
        return "ProfileAdapterHandler(backEvent=" + backEvent + ")";
    }

}
