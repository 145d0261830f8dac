// Stand-in for the Firebase Realtime Database SDK (not available here): the data read from one
// location.
package com.google.firebase.database;

/**
 * The value of a location at the time it was read.
 */
public final class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /**
     * The data as HashMap&lt;String, Object&gt;, ArrayList&lt;Object&gt;, String, Long, Double or
     * Boolean; null when there is no data at the location.
     */
    public Object getValue() {
        return value;
    }
}
