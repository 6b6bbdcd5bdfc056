/*
 * Stand-in for the Facebook SDK's LoginButton: a click signs in through LoginManager (see there
 * for what follows, all later on the main looper).
 *
 * The account signed in is the one these Java system properties name at the time of the click:
 *   facebook.userId   the Facebook user id, at least 4 characters (default "1000100")
 *   facebook.name     the account's name (default "Test User")
 *   facebook.email    its email (none when unset)
 *   facebook.gender   its gender, e.g. "female" or "male" (none when unset)
 *   facebook.friends  comma-separated user ids of its friends (none when unset)
 */
package com.facebook.login.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {

    private static final int FACEBOOK_BLUE = 0xFF4267B2;

    private Fragment fragment;
    private List<String> readPermissions = new ArrayList<>();

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Log in with Facebook");
        setTextColor(Color.WHITE);
        setBackgroundColor(FACEBOOK_BLUE);
    }

    /**
     * The login's result comes back to this fragment's onActivityResult.
     */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions = permissions;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        LoginManager.getInstance().logInWithReadPermissions(fragment, readPermissions);
        return true;
    }
}
