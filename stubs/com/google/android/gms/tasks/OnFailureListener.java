// Stand-in for Google Play services' OnFailureListener (not served here): told why a Task failed.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception exception);
}
