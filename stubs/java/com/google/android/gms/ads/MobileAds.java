/*
 * Stand-in for the Mobile Ads SDK's MobileAds. No ad is ever served here, so initializing has
 * nothing to set up.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }
}
