/*
 * Sets up process-wide services once, before any activity runs. It stores the tablet flag in
 * Globals, gives the Firebase client its context, and starts the Mobile Ads and Facebook SDKs with
 * app event logging.
 */
package com.pellavan.cassy;

import android.app.Application;
import android.content.Context;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.firebase.client.Firebase;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.FirebaseDatabase;

public class SinoApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Globals.isTablet = getResources().getBoolean(R.bool.isTablet);
        Firebase.setAndroidContext(this);
        MobileAds.initialize(getApplicationContext(),
                getString(R.string.admob_app_id));
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        // All database access through FirebaseHelper is rooted under the "v1" child.
        FirebaseHelper.firebaseRef = FirebaseDatabase.getInstance().getReference().child("v1");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}
