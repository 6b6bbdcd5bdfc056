/*
 * Stand-in for the Facebook SDK's GraphRequest: answers "me" and "my friends" for the account of
 * the AccessToken it is given, later on the main looper.
 *
 * The account is the one the settings named at its sign-in (Java system properties, read by
 * com.facebook.login.LoginManager at each sign-in):
 *   facebook.userId   the Facebook user id, at least 4 characters (default "1000100")
 *   facebook.name     the account's name (default "Test User")
 *   facebook.email    its email (none when unset)
 *   facebook.gender   its gender, e.g. "female" or "male" (none when unset)
 *   facebook.friends  comma-separated user ids of its friends (none when unset)
 *
 * "me" answers {"id": ..., and each asked-for field the account has}, the fields asked for by the
 * "fields" parameter ("id,name" when not given). "my friends" answers {"data": [{"id": ...}, ...]}.
 * Without a token the answer is an error: GraphResponse.getJSONObject() is null.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private interface Callback {
        void onCompleted(GraphResponse response);
    }

    private static final String ME = "me";
    private static final String MY_FRIENDS = "me/friends";

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken,
                                            final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, ME, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken,
                                                   final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, MY_FRIENDS, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONObject result = response.getJSONObject();
                callback.onCompleted(result == null ? null : result.optJSONArray("data"), response);
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        JSONObject answer;
        try {
            answer = answer();
        } catch (JSONException e) {
            answer = null;
        }
        final GraphResponse response = new GraphResponse(answer);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(response);
            }
        });
    }

    private JSONObject answer() throws JSONException {
        if (accessToken == null) {
            return null;
        }
        JSONObject answer = new JSONObject();
        if (MY_FRIENDS.equals(graphPath)) {
            JSONArray data = new JSONArray();
            for (String friendId : accessToken.friendIds) {
                data.put(new JSONObject().put("id", friendId));
            }
            answer.put("data", data);
        } else {
            answer.put("id", accessToken.getUserId());
            String fields = parameters.getString("fields", "id,name");
            for (String field : fields.split(",")) {
                field = field.trim();
                String value = null;
                if (field.equals("name")) {
                    value = accessToken.name;
                } else if (field.equals("email")) {
                    value = accessToken.email;
                } else if (field.equals("gender")) {
                    value = accessToken.gender;
                }
                if (value != null) {
                    answer.put(field, value);
                }
            }
        }
        return answer;
    }
}
