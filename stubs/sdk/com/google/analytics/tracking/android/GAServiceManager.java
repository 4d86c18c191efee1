/* Stand-in for the Google Analytics v2 Android API (an analytics service, not served by any registry): only the members this app calls; it only logs. */
package com.google.analytics.tracking.android;

import android.util.Log;

public class GAServiceManager {
    private static final String TAG = "GAServiceManager";

    private static final GAServiceManager INSTANCE = new GAServiceManager();

    private GAServiceManager() {
    }

    public static GAServiceManager getInstance() {
        return INSTANCE;
    }

    public void setDispatchPeriod(int dispatchPeriodInSeconds) {
        Log.d(TAG, "dispatch period " + dispatchPeriodInSeconds);
    }
}
