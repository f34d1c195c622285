/*
 * Launch screen that runs an anonymous sign-in alongside a three-second countdown and then opens
 * the next screen. Only users with the "user_registered" flag in default preferences are signed
 * in. On success the uid is saved to preferences. The signedIn and timerElapsed flags decide who
 * navigates: the sign-in callback opens the home screen only if the countdown has already
 * finished, and the countdown opens it only if sign-in has already succeeded. Unregistered users,
 * and registered users whose sign-in has not succeeded when the countdown ends, go to the showcase
 * screen.
 */
package com.calvinex.musicquiz.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.calvinex.musicquiz.R;
import com.calvinex.musicquiz.model.quiz2.FirebaseTask;
import com.calvinex.musicquiz.model.quiz2.QuizConfig;
import com.calvinex.musicquiz.ui.helper.AppUtilsKt;
import com.calvinex.musicquiz.ui.callback.CountdownCallback;
import com.calvinex.musicquiz.ui.showcase.ShowcaseActivity;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class SplashActivity extends BaseActivity {

    /**
     * Assigned in the constructor and used both to sign in and to read the current user
     * afterwards.
     */
    private FirebaseAuth auth;
    /**
     * Becomes true only when anonymous sign-in succeeds, and is set to false on failure. It stays
     * false when sign-in is never attempted.
     */
    private boolean signedIn;
    /**
     * Set by the countdown before it picks a screen, so a sign-in that completes later knows it
     * must navigate itself.
     */
    private boolean timerElapsed;
    /**
     * Read from preferences in onCreate. When it is false, sign-in is skipped and the countdown
     * always picks the showcase screen.
     */
    private boolean userRegistered;
    private HashMap _$_findViewCache;

    public SplashActivity() {
        this.auth = FirebaseAuth.getInstance();
     }

    /**
     * The same object as this, used as the Intent context inside the anonymous callbacks.
     */
    private final SplashActivity activity = this;

    /**
     * These static accessors let the anonymous callback classes read and write the private fields
     * through an explicit instance.
     */
    public static final void setSignedIn(SplashActivity $this, boolean signedIn) {
        $this.signedIn = signedIn;
    }

    public static final boolean isSignedIn(SplashActivity $this) {
        return $this.signedIn;
    }

    public static final FirebaseAuth getAuth(SplashActivity $this) {
        return $this.auth;
    }

    public static final void setTimerElapsed(SplashActivity $this, boolean timerElapsed) {
        $this.timerElapsed = timerElapsed;
    }

    public static final boolean isTimerElapsed(SplashActivity $this) {
        return $this.timerElapsed;
    }

    public static final SplashActivity getActivity(SplashActivity $this) {
        return $this.activity;
    }

    public static final boolean isUserRegistered(SplashActivity $this) {
        return $this.userRegistered;
    }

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
        setContentView(R.layout.activity_splash);

        // Guarded by the QuizConfig flag so it runs only once. Firebase accepts this setting only
        // before the database instance is first used.
        if (!QuizConfig.Companion.isEnabled()) {
            FirebaseDatabase.getInstance().setPersistenceEnabled(true);
            QuizConfig.Companion.setEnabled(true);
        }

        FirebaseTask.Companion.getInstance().checkWeek(this);
        FirebaseTask.Companion.getInstance().refreshToken(null, this);

        userRegistered = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("user_registered", false);

        if (userRegistered) {
            auth.signInAnonymously().addOnCompleteListener(this, (new OnCompleteListener<AuthResult>() {
                @Override
                public final void onComplete(Task<AuthResult> task) {
                    Intrinsics.checkParameterIsNotNull(task, "task");
                    // On failure signedIn is false, so when the countdown ends it sends the user
                    // to the showcase screen.
                    if (task.isSuccessful()) {
                        SplashActivity.setSignedIn(SplashActivity.this, true);
                        FirebaseUser user = SplashActivity.getAuth(SplashActivity.this).getCurrentUser();
                        // Sign-in has just succeeded, so a current user is expected; a null here
                        // throws NullPointerException.
                        if (user == null) {
                            Intrinsics.throwNpe();
                        }
                        Intrinsics.checkExpressionValueIsNotNull(user, "user!!");
                        String uid = user.getUid();
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this);
                        Intrinsics.checkExpressionValueIsNotNull(sharedPreferences, "sharedPreferences");
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        Intrinsics.checkExpressionValueIsNotNull(editor, "editor");
                        editor.putString("uid", uid);
                        // apply writes in the background. HomeActivity later reads "uid" from the
                        // same default preferences for its profile tab.
                        editor.apply();
                        // The splash delay is over already, so go straight to the home screen.
                        if (SplashActivity.isTimerElapsed(SplashActivity.this)) {
                            Intent intent = new Intent(SplashActivity.getActivity(SplashActivity.this), HomeActivity.class);
                            startActivity(intent);
                            // Finishing removes the splash screen, so Back from the home screen
                            // does not return to it.
                            finish();
                        }
                    } else {
                        SplashActivity.setSignedIn(SplashActivity.this, false);
                    }

                }
            }));
        }

        // Example: if sign-in completes at 1.2 s, signedIn is already true when this fires at 3000
        // ms, and the home screen opens here. If sign-in has not succeeded by then, the showcase
        // screen opens.
        AppUtilsKt.startCountdown(3000L, new CountdownCallback() {
            @Override
            public void onFinished() {
                // Set before choosing a screen, so a sign-in completion that arrives afterwards
                // sees the countdown as done.
                SplashActivity.setTimerElapsed(SplashActivity.this, true);
                Intent intent;
                if (SplashActivity.isUserRegistered(SplashActivity.this)) {
                    if (SplashActivity.isSignedIn(SplashActivity.this)) {
                        intent = new Intent(SplashActivity.getActivity(SplashActivity.this), HomeActivity.class);
                    } else {
                        intent = new Intent(SplashActivity.getActivity(SplashActivity.this), ShowcaseActivity.class);
                    }
                } else {
                    intent = new Intent(SplashActivity.getActivity(SplashActivity.this), ShowcaseActivity.class);
                }

                startActivity(intent);
                SplashActivity.this.finish();
            }
        });
    }

}
