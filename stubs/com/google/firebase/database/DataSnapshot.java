// Stand-in for Firebase Realtime Database's DataSnapshot (not served here): a copy of one location
// of the in-memory tree, its children in key order, or in query order for a query's answer.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    public boolean hasChildren() {
        return value instanceof Map && !((Map<?, ?>) value).isEmpty();
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> child : ((Map<String, Object>) value).entrySet()) {
                children.add(new DataSnapshot(child.getKey(), child.getValue()));
            }
        }
        return children;
    }

    public DataSnapshot child(String path) {
        Object node = value;
        String last = key;
        for (String segment : Values.split(new ArrayList<>(), path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
            last = segment;
        }
        return new DataSnapshot(last, node);
    }

    /** String, Boolean, Long for whole numbers, Double, or a Map of these; null when absent. */
    public Object getValue() {
        return Values.copy(value, false);
    }

    /** The value as a boxed type, String, Map, or a class with a no-argument constructor. */
    public <T> T getValue(Class<T> type) {
        return (T) Values.toClass(value, type);
    }
}
