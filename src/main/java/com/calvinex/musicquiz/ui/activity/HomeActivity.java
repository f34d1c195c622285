/*
 * Main screen. It inflates the home layout, starts crash and analytics reporting, and binds the
 * bottom navigation bar to the navigation host so tabs switch destinations. Every navigation
 * scrolls the scroll view back to the top. The own-profile tab is handled by hand: it reads the
 * saved user id, name and image URL from default preferences and opens the profile detail
 * destination flagged as the user's own.
 */
package com.calvinex.musicquiz.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.ScrollView;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;
import androidx.navigation.ui.NavigationUI;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.calvinex.musicquiz.R;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class HomeActivity extends BaseActivity {

    /**
     * HomeActivity keeps its own map because it overrides the lookup; BaseActivity's private cache
     * is never used from here.
     */
    private HashMap _$_findViewCache;

    @Override
    public View _$_findCachedViewById(int viewId) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(viewId);

        if (view == null) {
            view = findViewById(viewId);
            this._$_findViewCache.put(viewId, view);
        }
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set first, because findNavController and findViewById below search
        // it.
        setContentView(R.layout.activity_home);

        Fabric.with(this, new Crashlytics());
        Fabric.with(this, new Answers());

        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);

        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_nav);
        Intrinsics.checkExpressionValueIsNotNull(bottomNavigationView, "findViewById<BottomNavig\u2026ionView>(R.id.bottom_nav)");
        // This installs an item-selected listener on the bar. The listener set further down
        // replaces it, which is why ordinary tabs call onNavDestinationSelected themselves.
        NavigationUI.setupWithNavController(bottomNavigationView, navController);

        // Scroll back to the top whenever the destination changes.
        navController.addOnNavigatedListener(new NavController.OnNavigatedListener() {
            @Override
            public final void onNavigated(NavController controller, NavDestination destination) {
                Intrinsics.checkParameterIsNotNull(controller, "controller");
                Intrinsics.checkParameterIsNotNull(destination, "destination");
                // Goes through the cache, so each navigation after the first reuses the same
                // ScrollView reference.
                ScrollView scrollView = (ScrollView) _$_findCachedViewById(R.id.scroll_view);
                scrollView.smoothScrollTo(0, 0);
            }
        });

        // The profile tab opens the signed-in user's own profile from the saved values; the other
        // tabs navigate as set up above.
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            if (item.getItemId() != R.id.own_profile) {
                return NavigationUI.onNavDestinationSelected(item, navController);
            }
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            Bundle bundle = new Bundle();
            // A missing preference becomes an empty string rather than null. For example, if "uid"
            // was never stored, the bundle carries user_id = "".
            bundle.putString("user_id", preferences.getString("uid", ""));
            bundle.putString("user_name", preferences.getString("user_name", ""));
            bundle.putString("user_image", preferences.getString("user_image_url", ""));
            bundle.putBoolean("is_self", true);
            navController.navigate(R.id.profileDetailFragment, bundle);
            // Returning true makes the bar show this item as selected.
            return true;
        });
    }
}
