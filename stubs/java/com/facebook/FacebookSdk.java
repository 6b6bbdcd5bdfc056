/*
 * Stand-in for the Facebook SDK's FacebookSdk. The stand-in SDK keeps no app id, no settings and
 * no token cache on disk, so initializing it has nothing to set up.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context applicationContext) {
    }
}
