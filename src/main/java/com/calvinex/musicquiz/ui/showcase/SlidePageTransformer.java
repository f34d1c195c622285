/*
 * Page transformer that leaves a page moving off to the left unchanged and fades and shrinks a
 * page arriving from the right in place. Pages more than one width away on either side are hidden.
 */
package com.calvinex.musicquiz.ui.showcase;

import android.support.v4.view.ViewPager;
import android.view.View;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SlidePageTransformer implements ViewPager.PageTransformer {
    public static final SlidePageTransformer.Companion Companion = new SlidePageTransformer.Companion((DefaultConstructorMarker) null);

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

        if (position < -1) {
            view.setAlpha(0.0F);
        } else if (position <= 0) {
            view.setAlpha(1.0F);
            view.setTranslationX(0.0F);
            view.setScaleX(1.0F);
            view.setScaleY(1.0F);
        } else if (position <= 1) {
            view.setAlpha(1.0F - position);
            // Offsetting by minus position times the width cancels the pager's own slide. At
            // position 0.5 the page has alpha 0.5 and scale 0.75 + 0.5 × 0.25 = 0.875.
            view.setTranslationX(pageWidth * -position);
            float scaleFactorX = 0.75F + (1 - Math.abs(position)) * 0.25F;
            view.setScaleX(scaleFactorX);
            view.setScaleY(scaleFactorX);
        } else {
            view.setAlpha(0.0F);
        }

    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
