/*
 * Stand-in for the Facebook SDK's AccessToken. A token is made by a sign-in through
 * com.facebook.login.LoginManager and carries the account that sign-in was for (see LoginButton
 * for the settings that name it): its user id, and what GraphRequest answers about it. The current
 * token lives for the process, not on disk.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public final class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    final String name, email, gender;
    final List<String> friendIds;

    /**
     * name, email and gender may be null for an account without them; friendIds are Facebook user
     * ids.
     */
    public AccessToken(String token, String userId, String name, String email, String gender,
                       List<String> friendIds) {
        this.token = token;
        this.userId = userId;
        this.name = name;
        this.email = email;
        this.gender = gender;
        this.friendIds = new ArrayList<>(friendIds);
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * Makes token (null: none) current. When that changes it, every AccessTokenTracker is told
     * later on the main looper, as the SDK's broadcast does.
     */
    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken oldToken = currentAccessToken;
        currentAccessToken = token;
        if (oldToken != token) {
            AccessTokenTracker.currentAccessTokenChanged(oldToken, token);
        }
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
