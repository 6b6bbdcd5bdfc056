/*
 * Stand-in for Firebase Auth's AuthResult, the result of signInWithCredential's Task. The app
 * reads nothing from it.
 */
package com.google.firebase.auth;

public interface AuthResult {
}
