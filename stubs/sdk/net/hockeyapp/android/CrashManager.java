/* Stand-in for the HockeyApp SDK (a crash-reporting service, not served by any registry): only the members this app calls; it only logs. */
package net.hockeyapp.android;

import android.content.Context;
import android.util.Log;

public class CrashManager {
    private static final String TAG = "CrashManager";

    private CrashManager() {
    }

    public static void register(Context context, String appIdentifier) {
        Log.d(TAG, "stand-in register " + appIdentifier);
    }
}
