// Stand-in for Firebase Realtime Database's DatabaseReference (not served here): a location in the
// in-memory tree that can be read (as a Query) and written.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long pushCount;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, 0);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(database, Values.split(new ArrayList<>(this.path), path));
    }

    /** A child under a new unique key; keys sort in creation order (time, then a counter). */
    public DatabaseReference push() {
        long count;
        synchronized (DatabaseReference.class) {
            count = ++pushCount;
        }
        return child(encode(System.currentTimeMillis(), 8) + encode(count, 12));
    }

    private static String encode(long value, int length) {
        char[] chars = new char[length];
        for (int i = length - 1; i >= 0; i--, value >>>= 6) chars[i] = PUSH_CHARS.charAt((int) (value & 63));
        return new String(chars);
    }

    /** Writes a Map, String, number, Boolean or object (through its getters); null removes. */
    public Task<Void> setValue(Object value) {
        database.set(path, Values.plain(value));
        // The task has already succeeded here; Firebase ends it only once the server has taken the
        // write.
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }
}
