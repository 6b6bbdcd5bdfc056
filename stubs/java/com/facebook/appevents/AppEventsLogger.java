/*
 * Stand-in for the Facebook SDK's AppEventsLogger. The stand-in sends no app events anywhere, so
 * activating the app records nothing.
 */
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
    }
}
