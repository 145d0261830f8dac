// Stand-in for the Firebase Realtime Database SDK (not available here): a location in the
// database, read over the REST protocol.
package com.google.firebase.database;

/**
 * A location in the database; a {@link Query} of all its data.
 */
public final class DatabaseReference extends Query {
    DatabaseReference(String url, String path) {
        super(url, path, null);
    }
}
