// Stand-in for Firebase Realtime Database's Query (not served here): a read of one location of the
// in-memory tree, optionally ordered by a child and cut to the last n children.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    private final String orderBy;
    private final int limitToLast;

    Query(FirebaseDatabase database, List<String> path, String orderBy, int limitToLast) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.limitToLast = limitToLast;
    }

    public Query orderByChild(String key) {
        return new Query(database, path, key, limitToLast);
    }

    public Query limitToLast(int limit) {
        // A limit of 0 or less means none here, unlike the SDK, which throws for it.
        return new Query(database, path, orderBy, limit);
    }

    /** Everything is already held locally. */
    public void keepSynced(boolean keepSynced) {
    }

    /** Answers once, on a later turn of the main thread, from the data as it stands then. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        // onCancelled is never called, unlike the SDK, which calls it when a read is denied.
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot()));
    }

    private DataSnapshot snapshot() {
        Object value;
        synchronized (database) {
            value = Values.copy(database.get(path), true);
        }
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        if (!(value instanceof Map) || (orderBy == null && limitToLast == 0)) return new DataSnapshot(key, value);
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) value).entrySet());
        if (orderBy != null) {
            children.sort((a, b) -> {
                int order = compare(orderByValue(a.getValue()), orderByValue(b.getValue()));
                return order != 0 ? order : FirebaseDatabase.KEY_ORDER.compare(a.getKey(), b.getKey());
            });
        }
        if (limitToLast > 0 && children.size() > limitToLast) {
            children = children.subList(children.size() - limitToLast, children.size());
        }
        Map<String, Object> ordered = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) ordered.put(child.getKey(), child.getValue());
        return new DataSnapshot(key, ordered);
    }

    private Object orderByValue(Object node) {
        for (String key : Values.split(new ArrayList<>(), orderBy)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /** Firebase's child order: missing, false, true, numbers, strings, then objects. */
    private static int compare(Object a, Object b) {
        int byRank = Integer.compare(rank(a), rank(b));
        if (byRank != 0) return byRank;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return (Boolean) value ? 2 : 1;
        if (value instanceof Number) return 3;
        return value instanceof String ? 4 : 5;
    }
}
