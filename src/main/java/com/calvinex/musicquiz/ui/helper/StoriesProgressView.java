/*
 * Row of PausableProgressBar segments, one per story, that run one after another. Each bar's
 * callback from createCallback records the running index when the bar starts. When the bar
 * finishes, the callback starts the next bar, marks the run complete, or steps back if reverse is
 * set, notifying the StoriesListener along the way. Bars must be built and given durations and
 * callbacks before start is called. Public calls then act on the bar at currentIndex.
 */
package com.calvinex.musicquiz.ui.helper;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calvinex.musicquiz.R;

import java.util.ArrayList;
import java.util.List;

public class StoriesProgressView extends LinearLayout {
    /**
     * Width 0 with weight 1 gives every bar an equal share of the row; all bars share this one
     * instance.
     */
    private final LayoutParams barLayoutParams = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
    /**
     * Fixed 5-pixel gap placed between neighbouring bars, never after the last one.
     */
    private final LayoutParams spacerLayoutParams = new LayoutParams(5, ViewGroup.LayoutParams.WRAP_CONTENT);
    private final List<PausableProgressBar> bars = new ArrayList<>();
    /**
     * Set from the styled attribute in init or by the setters; rebuildBars creates exactly this
     * many bars.
     */
    private int storiesCount = -1;
    private int currentIndex = 0;
    private StoriesListener listener;
    /**
     * Package-visible one-shot flag: when set, the next bar finish goes backwards and clears it.
     */
    boolean reverse;
    boolean complete;

    public interface StoriesListener {
        void onNext();

        void onPrevious();

        void onComplete();
    }

    public StoriesProgressView(Context context) {
        this(context, null);
    }

    public StoriesProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public StoriesProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(21)
    public StoriesProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        setOrientation(HORIZONTAL);

        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.StoriesProgressView);

        // Reads the first attribute of the StoriesProgressView styleable and defaults to 0 bars
        // when it is absent.
        storiesCount = styledAttrs.getInt(0, 0);

        styledAttrs.recycle();

        rebuildBars();
    }

    /**
     * Each bar gets its own index. onStart records it so pause, resume and markAnswer target
     * the running bar.
     */
    private PausableProgressBar.ProgressCallback createCallback(final int index) {
        return new PausableProgressBar.ProgressCallback() {
            @Override
            public void onStart() {
                currentIndex = index;
            }

            @Override
            public void onFinish() {
                // For example, a finish with currentIndex 2 gives bar 1 the secondary fill, while
                // at index 0 the first bar restarts instead.
                if (reverse) {
                    reverse = false;

                    if (listener != null) {
                        listener.onPrevious();
                    }
                    // Going back: mark the previous bar, or restart the first one
                    if (currentIndex - 1 >= 0) {
                        bars.get(currentIndex - 1).showSecondary();
                    } else {
                        bars.get(currentIndex).startAnimation();
                    }
                } else {
                    final int next = currentIndex + 1;

                    // Starts the next bar only if one exists; after the last one, complete makes
                    // markAnswer do nothing.
                    if (next <= bars.size() - 1) {
                        if (listener != null)
                            listener.onNext();
                        bars.get(next).startAnimation();
                    } else {
                        complete = true;

                        if (listener != null)
                            listener.onComplete();
                    }
                }
            }
        };
    }

    /**
     * Old bars and views are dropped and the run starts over. New bars have no callback until
     * setStoryDuration or setStoriesCountWithDurations attaches one.
     */
    private void rebuildBars() {
        complete = false;
        currentIndex = 0;
        bars.clear();
        removeAllViews();

        for (int i = 0; i < storiesCount; i++) {
            final PausableProgressBar p = createBar();

            bars.add(p);
            addView(p);

            // For 3 stories this adds bar, spacer, bar, spacer, bar.
            if ((i + 1) < storiesCount) {
                addView(createSpacer());
            }
        }
    }

    private PausableProgressBar createBar() {
        PausableProgressBar pausableProgressBar = new PausableProgressBar(getContext());
        pausableProgressBar.setLayoutParams(barLayoutParams);

        return pausableProgressBar;
    }

    private View createSpacer() {
        final View v = new View(getContext());
        v.setLayoutParams(spacerLayoutParams);
        return v;
    }

    public PausableProgressBar getProgressBar(int index) {
        return bars.get(index);
    }

    /**
     * Throws IndexOutOfBoundsException when there are no bars; later bars are started by the
     * callbacks, not here.
     */
    public void start() {
        bars.get(0).startAnimation();
    }

    /**
     * A result also ends the current bar early, because the bar's showResult calls onFinish. With
     * three bars and currentIndex 0, markAnswer(true) shows the correct background on bar 0, calls
     * onNext and starts bar 1.
     */
    public void markAnswer(boolean correct) {
        if (complete) {
            return;
        }
        bars.get(currentIndex).markAnswer(correct);
    }

    /**
     * Targets the bar whose animation started last; before any start, that is bar 0.
     */
    public void pause() {
        bars.get(currentIndex).pause();
    }

    public void resume() {
        bars.get(currentIndex).resume();
    }

    /**
     * Rebuilding leaves the bars without callbacks, so setStoryDuration must follow this call for
     * the bars to chain.
     */
    public void setStoriesCount(int storiesCount) {
        this.storiesCount = storiesCount;
        rebuildBars();
    }

    /**
     * For example, {3000, 5000} builds two bars with one spacer; the first lasts 3 s and the
     * second 5 s.
     */
    public void setStoriesCountWithDurations(@NonNull long[] durations) {
        storiesCount = durations.length;
        rebuildBars();

        for (int i = 0; i < bars.size(); i++) {
            bars.get(i).setDuration(durations[i]);
            bars.get(i).setCallback(createCallback(i));
        }
    }

    public void setStoriesListener(StoriesListener storiesListener) {
        listener = storiesListener;
    }

    public void setStoryDuration(long duration) {
        for (int i = 0; i < bars.size(); i++) {
            bars.get(i).setDuration(duration);
            bars.get(i).setCallback(createCallback(i));
        }
    }
}
