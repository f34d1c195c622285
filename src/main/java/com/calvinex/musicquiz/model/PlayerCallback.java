package com.calvinex.musicquiz.model;

import android.media.MediaPlayer;

public interface PlayerCallback {

    /**
     * Called with a ready media player
     */
    void onPlayerReady(MediaPlayer player);

}
