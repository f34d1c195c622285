package com.calvinex.musicquiz.ui.callback;

/**
 * Only callback is onFinished, and it takes no arguments.
 */
public interface CountdownCallback {

    void onFinished();
}
