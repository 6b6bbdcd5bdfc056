/*
 * Stand-in for the Facebook SDK's AccessTokenTracker: tracks from its constructor until
 * stopTracking, and is told of each change of the current AccessToken later on the main looper.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AccessTokenTracker {

    private static final List<AccessTokenTracker> trackers = new CopyOnWriteArrayList<>();

    public AccessTokenTracker() {
        trackers.add(this);
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
                                                        AccessToken currentAccessToken);

    public void stopTracking() {
        trackers.remove(this);
    }

    /**
     * Tells the trackers that are still tracking when the main looper gets to it.
     */
    static void currentAccessTokenChanged(final AccessToken oldAccessToken,
                                          final AccessToken currentAccessToken) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (AccessTokenTracker tracker : trackers) {
                    tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
                }
            }
        });
    }
}
