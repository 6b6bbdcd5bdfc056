/*
 * Stand-in for Firebase Auth's FirebaseAuth, signing in with Facebook credentials only. A
 * credential is good when its token is the current Facebook AccessToken of the stand-in Facebook
 * SDK (where the real service asks Facebook); the user it signs in has that token's user id as
 * uid. The signed-in user lives for the process.
 *
 * AuthStateListeners are called later on the main looper: once when added, and again each time
 * the signed-in user changes (a sign-in as another user, or a sign-out), if still added by then.
 * signInWithCredential's Task (the real Tasks library's) completes later on the main looper too.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    private static FirebaseAuth instance;

    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public void addAuthStateListener(final AuthStateListener listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
            }
        });
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        final TaskCompletionSource<AuthResult> result = new TaskCompletionSource<>();
        AccessToken token = AccessToken.getCurrentAccessToken();
        final String uid = token != null && token.getToken().equals(credential.facebookAccessToken)
                ? token.getUserId() : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (uid == null) {
                    result.setException(new Exception("The Facebook access token is not valid."));
                    return;
                }
                boolean changed = currentUser == null || !currentUser.getUid().equals(uid);
                currentUser = new FirebaseUser(uid);
                if (changed) {
                    callListeners();
                }
                result.setResult(new AuthResult() {
                });
            }
        });
        return result.getTask();
    }

    public void signOut() {
        if (currentUser != null) {
            currentUser = null;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callListeners();
                }
            });
        }
    }

    private void callListeners() {
        for (AuthStateListener listener : listeners) {
            listener.onAuthStateChanged(this);
        }
    }
}
