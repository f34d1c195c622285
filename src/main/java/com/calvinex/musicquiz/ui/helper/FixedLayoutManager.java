/*
 * Vertical-by-default LinearLayoutManager that reports no support for predictive item animations,
 * so RecyclerView skips the predictive pre-layout pass when animating changes.
 */
package com.calvinex.musicquiz.ui.helper;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public final class FixedLayoutManager extends LinearLayoutManager {

    public FixedLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
