// Stand-in for Firebase Realtime Database's DatabaseError (not served here): the type that
// ValueEventListener.onCancelled takes. The in-memory database never cancels a read, so no member
// of it is called.
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
