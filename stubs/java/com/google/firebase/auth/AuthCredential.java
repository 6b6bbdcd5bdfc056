/*
 * Stand-in for Firebase Auth's AuthCredential. The only kind the app makes is a Facebook one
 * (FacebookAuthProvider.getCredential), so it holds the Facebook access token string.
 */
package com.google.firebase.auth;

public class AuthCredential {

    final String facebookAccessToken;

    AuthCredential(String facebookAccessToken) {
        this.facebookAccessToken = facebookAccessToken;
    }
}
