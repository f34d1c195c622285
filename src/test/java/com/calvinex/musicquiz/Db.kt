package com.calvinex.musicquiz

import android.app.Activity
import android.os.Looper
import android.view.View
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import org.robolectric.Shadows.shadowOf

/** Reads one location of the database as the app does; idle runs the main looper until the answer has come. */
fun readDb(path: String, idle: () -> Unit): Any? {
    // This stays null when the read is cancelled or when idle returns before the answer; null also
    // means the location is empty.
    var value: Any? = null
    FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) { value = snapshot.value }
        override fun onCancelled(error: DatabaseError) {}
    })
    idle()
    return value
}

/** Runs the main looper a task at a time until the view shows, while the reads its screen asked for are on their way. */
fun runUntilShown(activity: Activity, id: Int) {
    val looper = shadowOf(Looper.getMainLooper())
    // The loop also stops once the looper has nothing left to run, so a view that never shows
    // cannot make it spin forever.
    while (activity.findViewById<View>(id) == null && !looper.isIdle) looper.runOneTask()
}
