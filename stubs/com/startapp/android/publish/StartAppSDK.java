/*
 * Stand-in for the StartApp ad SDK, which no registry serves under this package: the one method
 * the app calls, doing nothing. No ads are shown.
 */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {

    public static void init(Context context, String appId, boolean returnAds) {
    }
}
