/*
 * Single progress bar whose front view grows from the left edge over a set duration and can be
 * frozen and resumed mid-run. startAnimation builds a ProgressAnimation whose listener reports
 * start and finish through ProgressCallback. markAnswer and showSecondary instead reveal the max
 * view with a result or secondary background and cancel the run. StoriesProgressView chains
 * several bars through these callbacks.
 */
package com.calvinex.musicquiz.ui.helper;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import com.calvinex.musicquiz.R;

public class PausableProgressBar extends FrameLayout {
    /**
     * Milliseconds. It is read only when startAnimation builds a new animation, so setDuration
     * affects the next run, not one in progress.
     */
    private long duration = 2000L;
    private View frontProgress;
    private View maxProgress;
    /**
     * Replaced on every startAnimation, so pause, resume and result calls act on the latest run;
     * null means no run has started yet.
     */
    private ProgressAnimation animation;
    private ProgressCallback callback;

    interface ProgressCallback {
        void onStart();

        void onFinish();
    }

    public PausableProgressBar(Context context) {
        this(context, null);
    }

    public PausableProgressBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PausableProgressBar(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.pausable_progress, this);
        frontProgress = findViewById(R.id.front_progress);
        maxProgress = findViewById(R.id.max_progress);
    }

    /**
     * The listener is detached before cancel so the end cannot also be reported through it,
     * leaving the direct onFinish call as the only report. That call is what lets a
     * StoriesProgressView move on to the next bar. If no animation ever started, only the
     * background changes.
     */
    private void showResult(boolean correct) {
        View targetProgress;
        int background;
        if (correct)
        {
            targetProgress = maxProgress;
            background = R.drawable.progress_correct;
        }
        else
        {
            targetProgress = maxProgress;
            background = R.drawable.progress_false;
        }
        targetProgress.setBackgroundResource(background);
        maxProgress.setVisibility(VISIBLE);
        if (animation != null) {
            animation.setAnimationListener(null);
            animation.cancel();
            if (callback != null) {
                callback.onFinish();
            }
        }
    }

    /**
     * Same reveal and cancel as showResult, but with the secondary colour and no onFinish call, so
     * the callback is not told the bar ended.
     */
    void showSecondary() {
        maxProgress.setBackgroundResource(R.color.progress_secondary);
        maxProgress.setVisibility(VISIBLE);
        if (animation != null) {
            animation.setAnimationListener(null);
            animation.cancel();
        }
    }

    public void startAnimation() {
        maxProgress.setVisibility(GONE);

        // Scales X from 0 to 1 with Y fixed at 1 and the X pivot at absolute 0, so the bar grows
        // rightward from the left edge. With the linear interpolator and the 2000 ms default, it
        // is at half width after 1000 ms.
        animation = new ProgressAnimation(0f, 1f, 1f, 1f, Animation.ABSOLUTE, 0f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(duration);
        animation.setInterpolator(new LinearInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                frontProgress.setVisibility(View.VISIBLE);
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        animation.setFillAfter(true);
        frontProgress.startAnimation(animation);
    }

    public void pause() {
        if (animation != null) {
            animation.pauseAnimation();
        }
    }

    public void resume() {
        if (animation != null) {
            animation.resumeAnimation();
        }
    }

    public void setCallback(@NonNull ProgressCallback callback) {
        this.callback = callback;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void markAnswer(boolean correct) {
        showResult(correct);
    }

    private class ProgressAnimation extends ScaleAnimation {
        private long elapsedOffset = 0l;
        private boolean paused = false;

        ProgressAnimation(float fromX, float toX, float fromY, float toY, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue) {
            super(fromX, toX, fromY, toY, pivotXType, pivotXValue, pivotYType, pivotYValue);
        }

        void pauseAnimation() {
            if (paused) {
                return;
            }

            elapsedOffset = 0;
            paused = true;
        }

        /**
         * The start time stays where the last frozen frame put it, so the run continues from the
         * paused point instead of jumping ahead.
         */
        void resumeAnimation() {
            paused = false;
        }

        @Override
        public boolean getTransformation(long currentTime, Transformation outTransformation, float scale) {
            // On the first frame after pausing, records how far the run had got. For example, 800
            // ms into a 2000 ms run, elapsedOffset becomes 800 and each paused frame sets the
            // start to now minus 800, holding the scale at 0.4.
            if (paused && elapsedOffset == 0) {
                elapsedOffset = currentTime - getStartTime();
            }

            // While paused, keep moving the start time forward so the progress stays frozen
            if (paused) {
                setStartTime(currentTime - elapsedOffset);
            }

            return super.getTransformation(currentTime, outTransformation, scale);
        }
    }

}
