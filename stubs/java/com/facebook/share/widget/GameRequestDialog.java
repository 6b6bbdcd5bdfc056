/*
 * Stand-in for the Facebook SDK's GameRequestDialog. The app only makes one and never shows it,
 * so it holds nothing.
 */
package com.facebook.share.widget;

import android.app.Activity;

public class GameRequestDialog {

    public GameRequestDialog(Activity activity) {
    }
}
