/*
 * Scroller that gives every scroll the duration fixed at construction. Both startScroll overloads
 * discard any duration a caller passes, so a scroller built with 600 ms always scrolls for 600 ms.
 */
package com.calvinex.musicquiz.ui.showcase;

import android.content.Context;
import android.widget.Scroller;

public final class FixedSpeedScroller extends Scroller {

    private int duration;

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    public FixedSpeedScroller(Context context, int duration) {
        super(context);
        this.duration = duration;
    }
}
