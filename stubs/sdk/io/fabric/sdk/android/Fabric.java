/* Stand-in for the Fabric SDK (a crash-reporting service, not served by any registry): only the members this app calls; it only logs. */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static final String TAG = "Fabric";

    private static final Fabric INSTANCE = new Fabric();

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.d(TAG, "stand-in kit " + (kit == null ? null : kit.getClass().getName()));
        }
        return INSTANCE;
    }
}
