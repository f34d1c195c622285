/*
 * Single-method callback that passes an int index to the implementer through onIndex.
 */
package com.calvinex.musicquiz.ui.callback;

public interface IndexListener {
    void onIndex(int index);
}
