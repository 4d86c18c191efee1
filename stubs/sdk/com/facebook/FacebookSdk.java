/* Stand-in for the Facebook Android SDK 4 (a sign-in service, not served by any registry): only the members this app calls. */
package com.facebook;

import android.content.Context;
import android.util.Log;

/** Start-up entry point. The stand-in has nothing to set up, so it only logs. */
public final class FacebookSdk {
    private static final String TAG = "FacebookSdk";

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        Log.d(TAG, "stand-in sdkInitialize");
    }
}
