// Stand-in for the Firebase Realtime Database client's ChildEventListener. The in-memory database calls
// onChildAdded, onChildChanged and onChildRemoved; onChildMoved and onCancelled are never called.

package com.google.firebase.database;

public interface ChildEventListener {

    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
