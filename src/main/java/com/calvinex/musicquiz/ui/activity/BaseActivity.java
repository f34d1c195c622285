/*
 * Applies the language saved under "default_locale", falling back to the device language, before
 * the activity's resources load. On creation it either starts the remote configuration setup when
 * a network is available or shows an error banner. It also keeps a per-activity cache for view
 * lookups by id.
 */
package com.calvinex.musicquiz.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.calvinex.musicquiz.model.quiz2.FirebaseTask;
import com.calvinex.musicquiz.ui.helper.AppUtilsKt;
import com.calvinex.musicquiz.ui.helper.LocaleContextWrapper;

import java.util.HashMap;
import java.util.Locale;

public class BaseActivity extends AppCompatActivity {

    /**
     * Created on the first lookup and keyed by view id.
     */
    private HashMap _$_findViewCache;

    // Looks up a view by id once and caches it.
    public View _$_findCachedViewById(int viewId) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        // A miss, either no entry or a stored null, goes to findViewById, so an id absent from the
        // layout is searched again on each call.
        View view = (View) this._$_findViewCache.get(viewId);

        if (view == null) {
            view = findViewById(viewId);
            this._$_findViewCache.put(viewId, view);
        }
        return view;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, so choosing the language here lets every resource this activity
        // loads use it.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(base);
        String language = sharedPreferences.getString("default_locale", Locale.getDefault().getLanguage());
        super.attachBaseContext(LocaleContextWrapper.wrapWithLocale(base, language));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AppUtilsKt.isNetworkAvailable(this)) {
            FirebaseTask.Companion.getInstance().setRemoteDefaults();
            FirebaseTask.Companion.getInstance().fetchRemoteConfig(this);
        } else {
            AppUtilsKt.showErrorFlashbar(this);
        }
    }
}
