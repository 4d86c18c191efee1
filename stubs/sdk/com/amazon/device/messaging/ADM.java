/* Stand-in for the Amazon Device Messaging API (a push service, not served by any registry): only the members this app calls. */
package com.amazon.device.messaging;

import android.content.Context;
import android.util.Log;

/**
 * In this stand-in ADM is not available on the device: there is never a registration id, and
 * startRegister only logs.
 */
public class ADM {
    private static final String TAG = "ADM";

    public ADM(Context context) {
    }

    /** Returns null: the device is never registered. */
    public String getRegistrationId() {
        return null;
    }

    public void startRegister() {
        Log.d(TAG, "stand-in startRegister: ADM is not available, nothing registered");
    }
}
