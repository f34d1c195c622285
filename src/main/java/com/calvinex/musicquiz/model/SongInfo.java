package com.calvinex.musicquiz.model;

import android.media.MediaPlayer;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.calvinex.musicquiz.model.quiz2.QuizConfig;

import java.io.IOException;

/**
 * Basic data model for a song
 * 
 */
@Keep
public final class SongInfo {

    /**
     * The artist id
     * @return The id
     */
    public Object getArtistId() {
        return artistId;
    }
    private final Object artistId;
    private final String artistName;
    private final String artworkUrl;
    private final String gender;
    private final Object id;
    private final String prevUrl;
    private final String songName;

    /**
     * Create a media player with its data source set to the song url built from the id
     *
     * @return The media player with the song url as data source
     * @throws IOException I/O exception
     */
    @NonNull public MediaPlayer bindToMediaPlayer() {
        MediaPlayer player = new MediaPlayer();
        try {
            // The URL is rebuilt from the current last code on each call, so changing that code
            // affects only players bound afterwards; the id is appended with its string form.
            player.setDataSource(QuizConfig.Companion.getLastCode() + "/Sounds/" + this.id + ".mp3");
            return player;
        } catch (IOException e) {
            player.release();
            // IOException is rethrown unchecked, so callers see it without a throws clause and
            // must not rely on the @throws tag being enforced.
            throw sneakyThrow(e);
        }
    }

    public SongInfo(String artistName, Object artistId, String artworkUrl,
             String gender, Object id, String prevUrl, String songName) {
        this.artistName = artistName;
        this.artistId = artistId;
        this.artworkUrl = artworkUrl;
        this.gender = gender;
        this.id = id;
        this.prevUrl = prevUrl;
        this.songName = songName;
    }

    /**
     * Every field is null here, so getters and bindToMediaPlayer must tolerate null values; an id
     * of null yields "null.mp3".
     */
    public SongInfo() {
        this(null, null, null, null, null, null, null);
    }

    public String getArtistName() {
        return artistName;
    }

    public String getArtworkUrl() {
        return artworkUrl;
    }

    public String getGender() {
        return gender;
    }

    public Object getId() {
        return id;
    }

    public String getPrevUrl() {
        return prevUrl;
    }

    public String getSongName() {
        return songName;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
