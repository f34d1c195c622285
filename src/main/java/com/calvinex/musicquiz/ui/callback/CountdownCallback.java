package com.calvinex.musicquiz.ui.callback;

/**
 * Only callback is onDismiss, and it takes no arguments.
 */
public interface CountdownCallback {

    void onDismiss();
}
