// Stand-in for the Firebase Realtime Database SDK (not available here): the answer to a read.
package com.google.firebase.database;

/**
 * Called on the main looper with the data read, or with the reason the read failed.
 */
public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
