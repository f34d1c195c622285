// Stand-in for Google Play services' Continuation (not served here): the step that runs after a
// Task ends, given that task.
package com.google.android.gms.tasks;

public interface Continuation<TResult, TContinuationResult> {
    TContinuationResult then(Task<TResult> task) throws Exception;
}
