/*
 * Carries the TopUser picked from a list as an immutable event; equals, hashCode and toString
 * delegate to that user, so the event behaves as a value of its user.
 */
package com.calvinex.musicquiz.model;

import android.support.annotation.NonNull;

/**
 * Event carrying the selected top user
 *
 */
public final class UserAdapterHandler {

    /**
     * The selected user for clicking on a user property
     * @return The selected user
     */
    @NonNull public TopUser getSelectedUser() {
        return selectedUser;
    }

    private final TopUser selectedUser;

    public UserAdapterHandler(@NonNull TopUser selectedUser) {
        this.selectedUser = selectedUser;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UserAdapterHandler)) return false;
        UserAdapterHandler other = (UserAdapterHandler) o;
        // A null user equals only another event whose user is null; the @NonNull mark is not
        // checked at runtime.
        return selectedUser == null ? other.selectedUser == null : selectedUser.equals(other.selectedUser);
    }

    @Override
    public int hashCode() {
        return selectedUser != null ? selectedUser.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "UserAdapterHandler(selectedUser=" + selectedUser + ")";
    }
}
