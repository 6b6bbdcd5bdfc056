/*
 * Stand-in for the Facebook SDK's LoginManager. A sign-in (started by LoginButton) asks no one: it
 * signs in as the account the settings name at that moment (Java system properties, listed in
 * LoginButton), so that a run can sign in as one player, sign out and sign in as another.
 *
 * Later on the main looper, the sign-in makes that account's AccessToken current (the
 * AccessTokenTrackers are told), then hands the result to the fragment that started it, through
 * its onActivityResult, as the SDK's login screen does; the FacebookCallback registered on the
 * CallbackManager that the fragment forwards to gets onSuccess (onError when facebook.userId is
 * shorter than 4 characters). Without a fragment, or once it has left its activity, no callback
 * is called.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LoginManager {

    private static final String DEFAULT_USER_ID = "1000100";
    private static final String DEFAULT_NAME = "Test User";

    private static LoginManager instance;
    private static int tokensIssued;

    /** The outcome of the last sign-in, until a callback takes it. */
    private LoginResult pendingResult;
    private FacebookException pendingError;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager,
                                 final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        deliver(callback);
                        return true;
                    }
                });
    }

    /**
     * The stand-in grants whatever permissions are asked for; nothing checks them.
     */
    public void logInWithReadPermissions(final Fragment fragment, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                signIn();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (fragment != null && fragment.isAdded()) {
                            fragment.onActivityResult(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                                    Activity.RESULT_OK, new Intent());
                        }
                    }
                });
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void signIn() {
        String userId = System.getProperty("facebook.userId", DEFAULT_USER_ID);
        if (userId.length() < 4) {
            pendingResult = null;
            pendingError = new FacebookException("facebook.userId must have at least 4 characters: " + userId);
            return;
        }
        List<String> friendIds = new ArrayList<>();
        for (String friendId : System.getProperty("facebook.friends", "").split(",")) {
            if (!friendId.trim().isEmpty()) {
                friendIds.add(friendId.trim());
            }
        }
        tokensIssued++;
        AccessToken token = new AccessToken("stand-in-token-" + userId + "-" + tokensIssued, userId,
                System.getProperty("facebook.name", DEFAULT_NAME),
                System.getProperty("facebook.email"),
                System.getProperty("facebook.gender"),
                friendIds);
        AccessToken.setCurrentAccessToken(token);
        pendingResult = new LoginResult(token);
        pendingError = null;
    }

    private void deliver(FacebookCallback<LoginResult> callback) {
        LoginResult result = pendingResult;
        FacebookException error = pendingError;
        pendingResult = null;
        pendingError = null;
        if (error != null) {
            callback.onError(error);
        } else if (result != null) {
            callback.onSuccess(result);
        } else {
            callback.onCancel();
        }
    }
}
