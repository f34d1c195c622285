/*
 * Single-method callback with no arguments or result, signalled through onViewReady.
 */
package com.calvinex.musicquiz.ui.callback;

public interface CountdownListener {
    void onViewReady();
}
