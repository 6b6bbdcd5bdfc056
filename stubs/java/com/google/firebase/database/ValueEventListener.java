// Stand-in for the Firebase Realtime Database client's ValueEventListener. onCancelled is never
// called: the in-memory database refuses no read.

package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
