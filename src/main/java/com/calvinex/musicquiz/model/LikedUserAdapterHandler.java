/*
 * Wraps one User as an event value; equality, hash and text form all follow that user, so two
 * events for equal users compare equal.
 */
package com.calvinex.musicquiz.model;

import android.support.annotation.NonNull;

/**
 * Event carrying a liked user
 *
 */
public final class LikedUserAdapterHandler {

    public User getUser() {
        return user;
    }

    private final User user;

    public LikedUserAdapterHandler(@NonNull User user) {
        this.user = user;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LikedUserAdapterHandler)) return false;
        LikedUserAdapterHandler other = (LikedUserAdapterHandler) o;
        // The null checks cover a user left null despite the annotation.
        return user == null ? other.user == null : user.equals(other.user);
    }

    @Override
    public int hashCode() {
        return user != null ? user.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "LikedUserAdapterHandler(user=" + user + ")";
    }

}
