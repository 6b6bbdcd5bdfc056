// Stand-in for the Firebase Realtime Database client's DatabaseError. Every operation on the in-memory
// database succeeds, so none is ever made: callbacks get null where an error would go.

package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
