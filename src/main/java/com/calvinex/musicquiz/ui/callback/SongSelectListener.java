/*
 * Single-method callback that hands a SongInfo to the implementer through onSong.
 */
package com.calvinex.musicquiz.ui.callback;

import com.calvinex.musicquiz.model.SongInfo;

public interface SongSelectListener {

    void onSong(SongInfo song);
}
