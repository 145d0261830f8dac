// Stand-in for the Firebase Realtime Database SDK (not available here): why a read failed.
package com.google.firebase.database;

/**
 * A failed read: the server could not be reached, answered with an error status, or sent
 * something that is not JSON.
 */
public final class DatabaseError {
    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    public static DatabaseError fromException(Exception e) {
        return new DatabaseError(e.getClass().getSimpleName() + ": " + e.getMessage());
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
