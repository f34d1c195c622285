/*
 * Fragment that shows one slide: a background colour, a title, a message and a Lottie animation,
 * all read from the arguments Bundle that SlideFactory.newInstance builds. onViewCreated applies
 * those arguments to views found through a per-fragment id cache, which onDestroyView empties. The
 * animation can loop without end and replays when tapped while idle. Callers reach the factory
 * through the static Companion instance.
 */
package com.calvinex.musicquiz.ui.showcase;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.os.BundleKt;

import kotlin.Pair;
import kotlin.jvm.internal.DefaultConstructorMarker;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.calvinex.musicquiz.R;

import java.util.HashMap;

public final class ShowcaseSlides extends Fragment {

    /**
     * Maps view ids to views of the current view hierarchy; the map is created on the first
     * lookup.
     */
    private HashMap _$_findViewCache;

    // Looks up a view by id once and keeps it until the view is destroyed
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View)this._$_findViewCache.get(id);
        // A cached null also lands here, so an id that was not found is looked up again on the
        // next call.
        if (view == null) {
            View root = this.getView();
            // Before onCreateView, or after the view is destroyed, there is nothing to search, so
            // null is returned and nothing is cached.
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this._$_findViewCache.put(id, view);
        }

        return view;
    }

    public void _$_clearFindViewByIdCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        return LayoutInflater.from(this.getContext()).inflate(R.layout.fragment_showcase, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cached views belong to the destroyed hierarchy; without clearing, a recreated view would
        // be handed stale views.
        this._$_clearFindViewByIdCache();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Without arguments the inflated layout is shown unchanged. Missing keys fall back to
        // Bundle defaults: 0 for color and lottie_path, null for the strings and false for
        // continuousAnimation.
        if (this.getArguments() != null) {
            Bundle arguments = this.getArguments();

            int color = arguments.getInt("color");
            view.setBackgroundColor(color);
            TextView textView = (TextView)this._$_findCachedViewById(R.id.titleTextView);

            String text = arguments.getString("title");
            textView.setText(text);
            textView = (TextView)this._$_findCachedViewById(R.id.contentTextView);

            text = arguments.getString("message");
            textView.setText(text);

            boolean continuousAnimation = arguments.getBoolean("continuousAnimation");
            LottieAnimationView animationView;
            if (continuousAnimation) {
                animationView = (LottieAnimationView)this._$_findCachedViewById(R.id.animationView);
                // Repeats without end; otherwise the repeat count is left as is.
                animationView.setRepeatCount(LottieDrawable.INFINITE);
            }

            animationView = (LottieAnimationView)this._$_findCachedViewById(R.id.animationView);

            // The value under this key is an int resource id, passed to setAnimation(int).
            int animationId = arguments.getInt("lottie_path");
            animationView.setAnimation(animationId);
            ((LottieAnimationView)this._$_findCachedViewById(R.id.animationView)).enableMergePathsForKitKatAndAbove(true);
            ((LottieAnimationView)this._$_findCachedViewById(R.id.animationView)).useHardwareAcceleration(true);
            ((LottieAnimationView)this._$_findCachedViewById(R.id.animationView)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    LottieAnimationView gifView = (LottieAnimationView)ShowcaseSlides.this._$_findCachedViewById(R.id.animationView);
                    // The click acts only when isAnimating() returns false.
                    if (!gifView.isAnimating()) {
                        ((LottieAnimationView)ShowcaseSlides.this._$_findCachedViewById(R.id.animationView)).playAnimation();
                    }

                }
            });
        }

    }

    public static final class SlideFactory {
        private SlideFactory() {
        }

        /**
         * These keys must match the ones read in onViewCreated; the arguments are attached before
         * the fragment is returned.
         */
        public final Fragment newInstance(int color, String title, String message, int animationId, boolean continuousAnimation) {
            Bundle arguments = BundleKt.bundleOf(new Pair[]{new Pair<>("color", color), new Pair<>("title", title), new Pair<>("message", message), new Pair<>("lottie_path", animationId), new Pair<>("continuousAnimation", continuousAnimation)});
            Fragment fragment = new ShowcaseSlides();
            fragment.setArguments(arguments);
            return fragment;
        }

        // Default-argument entry point: bit 16 of the mask means continuousAnimation was omitted
        public static Fragment newInstance$default(SlideFactory factory, int color, String title, String message, int animationId, boolean continuousAnimation, int mask, Object marker) {
            // Only bit 16 is checked. For mask 16 the passed continuousAnimation is replaced by
            // false; any other bits are ignored and marker is unused.
            if ((mask & 16) != 0) {
                continuousAnimation = false;
            }

            return factory.newInstance(color, title, message, animationId, continuousAnimation);
        }

        public SlideFactory(DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final ShowcaseSlides.SlideFactory Companion = new ShowcaseSlides.SlideFactory((DefaultConstructorMarker)null);
}
