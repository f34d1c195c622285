// Stand-in for Firebase Authentication (not served here): a plain stand-in of the sign-in service.
// signInAnonymously() succeeds with a user whose uid is random and lasts for the process. A test can
// ask for a failed sign-in with FirebaseAuth.failNextSignIn(exception): the next signInAnonymously()
// then fails with that exception and leaves nobody signed in.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static Exception nextSignInFailure;
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** Makes the next signInAnonymously() fail with the given exception. */
    public static synchronized void failNextSignIn(Exception exception) {
        nextSignInFailure = exception;
    }

    /**
     * This succeeds at once unless failNextSignIn was called; Firebase signs in over the network
     * and can fail by itself.
     */
    public Task<AuthResult> signInAnonymously() {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        Exception failure;
        synchronized (FirebaseAuth.class) {
            failure = nextSignInFailure;
            nextSignInFailure = null;
            if (failure == null && currentUser == null) {
                currentUser = new FirebaseUser(UUID.randomUUID().toString().replace("-", "").substring(0, 28));
            }
        }
        if (failure != null) source.setException(failure);
        else source.setResult(new AuthResult(currentUser));
        return source.getTask();
    }

    /** The signed-in user, or null before a sign-in has succeeded. */
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** The signed-in user's uid, or null. */
    public synchronized String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }
}
