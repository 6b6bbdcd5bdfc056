/*
 * Stand-in for the Facebook SDK's CallbackManager. As in the SDK, a login's result reaches the
 * registered FacebookCallback only when the fragment that started the login forwards its
 * onActivityResult here.
 */
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    /**
     * Hands a result to the callback registered for its request code; false when none is.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
