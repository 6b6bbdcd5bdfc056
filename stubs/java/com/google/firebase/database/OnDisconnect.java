// Stand-in for the Firebase Realtime Database client's OnDisconnect. The in-memory database has no
// connection to lose, so the writes queued for a disconnect never happen.

package com.google.firebase.database;

public class OnDisconnect {

    OnDisconnect() {
    }

    public void removeValue() {
    }
}
