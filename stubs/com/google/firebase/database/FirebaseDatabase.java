// Stand-in for Firebase Realtime Database (not served here): a small working database held in
// memory for the process, a tree of nested maps of plain values (String, Long, Double, Boolean).
// When the system property "firebase.database.json" names a JSON file, the tree is loaded from it
// at first use, as an exported database is imported. It also does the one piece of the app's
// server-side work that the app reads back: a write under userProfile/<id>/likes/ sets
// userProfile/<id>/User/lc to the number of children of likes.
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    /** Firebase's key order: keys that are 32-bit integers first, by value, then the rest as text. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = asInt(a), y = asInt(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null) return -1;
        if (y != null) return 1;
        return a.compareTo(b);
    };

    final Map<String, Object> root = new TreeMap<>(KEY_ORDER);

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            FirebaseDatabase database = new FirebaseDatabase();
            String jsonPath = System.getProperty("firebase.database.json");
            if (jsonPath != null && !jsonPath.isEmpty()) {
                try {
                    String text = new String(Files.readAllBytes(Paths.get(jsonPath)), StandardCharsets.UTF_8);
                    Object tree = fromJson(new JSONObject(text));
                    if (tree != null) database.root.putAll((Map<String, Object>) tree);
                } catch (IOException | org.json.JSONException e) {
                    throw new IllegalStateException("Cannot load database from " + jsonPath, e);
                }
            }
            instance = database;
        }
        return instance;
    }

    /** The data already lives for the whole process; nothing else is kept. */
    public void setPersistenceEnabled(boolean enabled) {
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, Values.split(new ArrayList<>(), path));
    }

    /** The value at path, or null when there is none. */
    synchronized Object get(List<String> path) {
        Object node = root;
        for (String key : path) node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        return node;
    }

    /** Puts a plain value at path; null removes it, and emptied parents go with it. */
    synchronized void set(List<String> path, Object value) {
        if (path.isEmpty()) {
            root.clear();
            // A root value that is not a Map is dropped, leaving the tree empty; Firebase would
            // store it.
            if (value instanceof Map) root.putAll((Map<String, Object>) value);
        } else {
            setIn(root, path, 0, value);
        }
        if (path.size() > 2 && path.get(0).equals("userProfile") && path.get(2).equals("likes")) {
            Object likes = get(path.subList(0, 3));
            long count = likes instanceof Map ? ((Map<?, ?>) likes).size() : 0;
            setIn(root, Arrays.asList(path.get(0), path.get(1), "User", "lc"), 0, count);
        }
    }

    private static Object setIn(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) return value;
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new TreeMap<>(KEY_ORDER);
        String key = path.get(index);
        Object child = setIn(map.get(key), path, index + 1, value);
        if (child == null) map.remove(key);
        else map.put(key, child);
        return map.isEmpty() ? null : map;
    }

    private static Integer asInt(String key) {
        if (!key.matches("-?[1-9][0-9]{0,9}|0")) return null;
        long value = Long.parseLong(key);
        return value == (int) value ? (int) value : null;
    }

    private static Object fromJson(Object json) throws org.json.JSONException {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new TreeMap<>(KEY_ORDER);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return Values.prune(map);
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            Map<String, Object> map = new TreeMap<>(KEY_ORDER);
            for (int i = 0; i < array.length(); i++) map.put(String.valueOf(i), fromJson(array.get(i)));
            return Values.prune(map);
        }
        return json == JSONObject.NULL ? null : Values.plain(json);
    }
}
