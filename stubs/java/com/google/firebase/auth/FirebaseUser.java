/*
 * Stand-in for Firebase Auth's FirebaseUser: the signed-in user, whose uid is the Facebook user id
 * of the credential it signed in with.
 */
package com.google.firebase.auth;

public class FirebaseUser {

    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
