// Stand-in for the Firebase Realtime Database SDK (not available here): a working client over
// the database's REST protocol (GET <url>/<path>.json), reads only.
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

/**
 * One database, named by its URL (for example {@code http://localhost:8089}).
 */
public final class FirebaseDatabase {
    private static final Map<String, FirebaseDatabase> instances = new HashMap<>();

    private final String url;

    private FirebaseDatabase(String url) {
        this.url = url;
    }

    /**
     * The same URL gives the same instance.
     */
    public static synchronized FirebaseDatabase getInstance(String url) {
        FirebaseDatabase database = instances.get(url);
        if (database == null) {
            database = new FirebaseDatabase(url);
            instances.put(url, database);
        }
        return database;
    }

    /**
     * The location at {@code path}, relative to the root of the database.
     */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(url, path);
    }
}
