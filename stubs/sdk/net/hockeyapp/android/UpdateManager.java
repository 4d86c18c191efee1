/* Stand-in for the HockeyApp SDK (an update service, not served by any registry): only the members this app calls; it only logs. */
package net.hockeyapp.android;

import android.app.Activity;
import android.util.Log;

public class UpdateManager {
    private static final String TAG = "UpdateManager";

    private UpdateManager() {
    }

    public static void register(Activity activity, String appIdentifier) {
        Log.d(TAG, "stand-in register " + appIdentifier);
    }
}
