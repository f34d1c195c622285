// Stand-in for andrognito's Flashbar (not served here): show() adds a bar with the title and message
// to the activity's window (its decor view, so that a later setContentView keeps it), at the bottom
// (or top), and removes it after the given duration, or when it is swiped sideways if
// enableSwipeToDismiss() was called.
package com.andrognito.flashbar;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Flashbar {
    public enum Gravity { TOP, BOTTOM }

    private final Builder builder;

    private Flashbar(Builder builder) {
        this.builder = builder;
    }

    public void show() {
        Activity activity = builder.activity;
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        LinearLayout bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        bar.setPadding(padding, padding, padding, padding);
        bar.setBackgroundColor(Color.DKGRAY);
        if (builder.backgroundDrawable != 0) bar.setBackgroundResource(builder.backgroundDrawable);
        bar.addView(text(builder.title, builder.titleTypeface));
        bar.addView(text(builder.message, builder.messageTypeface));
        // The bar is added here and later removed without any animation, unlike the library's
        // Flashbar, which animates it in and out.
        decorView.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                builder.gravity == Gravity.TOP ? android.view.Gravity.TOP : android.view.Gravity.BOTTOM));
        if (builder.swipeToDismiss) {
            float[] downX = {0};
            bar.setOnTouchListener((view, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) downX[0] = event.getX();
                if (event.getAction() == MotionEvent.ACTION_UP
                        && Math.abs(event.getX() - downX[0]) > view.getWidth() / 3f) decorView.removeView(bar);
                return true;
            });
        }
        if (builder.duration > 0) bar.postDelayed(() -> decorView.removeView(bar), builder.duration);
    }

    private TextView text(String value, Typeface typeface) {
        TextView view = new TextView(builder.activity);
        view.setText(value);
        view.setTextColor(Color.WHITE);
        if (typeface != null) view.setTypeface(typeface);
        return view;
    }

    public static class Builder {
        private final Activity activity;
        private Gravity gravity = Gravity.BOTTOM;
        private long duration;
        private String title;
        private String message;
        private boolean swipeToDismiss;
        private int backgroundDrawable;
        private Typeface titleTypeface;
        private Typeface messageTypeface;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder gravity(Gravity gravity) {
            this.gravity = gravity;
            return this;
        }

        /** How long the bar shows, in milliseconds; 0 or less keeps it until it is swiped away. */
        public Builder duration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder enableSwipeToDismiss() {
            swipeToDismiss = true;
            return this;
        }

        public Builder backgroundDrawable(int drawableRes) {
            backgroundDrawable = drawableRes;
            return this;
        }

        public Builder titleTypeface(Typeface typeface) {
            titleTypeface = typeface;
            return this;
        }

        public Builder messageTypeface(Typeface typeface) {
            messageTypeface = typeface;
            return this;
        }

        public Flashbar build() {
            return new Flashbar(this);
        }
    }
}
