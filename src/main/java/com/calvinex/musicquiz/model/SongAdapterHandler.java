package com.calvinex.musicquiz.model;

import android.support.annotation.NonNull;

/**
 * Model class for handling properties and events on the song list
 *
 */
public final class SongAdapterHandler {
    /**
     * Whether this is a search event
     * @return Whether this is a search event
     */
    public boolean isSearchAttempt() {
        return isSearchAttempt;
    }

    private final boolean isSearchAttempt;

    /**
     * The current search query
     * @return The current search query
     */
    @NonNull public String getQuery() {
        return query;
    }

    private final String query;

    public SongAdapterHandler(boolean isSearchAttempt, @NonNull String query) {
        this.isSearchAttempt = isSearchAttempt;
        // Query is expected non-null; the empty string stands for no search.
        this.query = query;
    }

    public SongAdapterHandler() {
        this(false, "");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SongAdapterHandler)) return false;
        SongAdapterHandler other = (SongAdapterHandler) o;
        return isSearchAttempt == other.isSearchAttempt
                && (query == null ? other.query == null : query.equals(other.query));
    }

    @Override
    public int hashCode() {
        // Combines the flag and query hash in the same way equals compares them, so equal handlers
        // hash equally.
        return (isSearchAttempt ? 1 : 0) * 31 + (query != null ? query.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "SongAdapterHandler(isSearchAttempt=" + isSearchAttempt + ", query=" + query + ")";
    }

}
