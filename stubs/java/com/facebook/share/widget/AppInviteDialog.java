/*
 * Stand-in for the Facebook SDK's AppInviteDialog. With no Facebook to send invites through, show
 * puts up a plain dialog on the activity naming the invite's app link; nothing is sent.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.app.AlertDialog;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {

    private AppInviteDialog() {
    }

    public static boolean canShow() {
        return true;
    }

    public static void show(Activity activity, AppInviteContent content) {
        new AlertDialog.Builder(activity)
                .setTitle("Invite friends")
                .setMessage("Invite your Facebook friends to play: " + content.getApplinkUrl())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
