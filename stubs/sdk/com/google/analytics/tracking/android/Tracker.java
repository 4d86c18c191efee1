/* Stand-in for the Google Analytics v2 Android API (an analytics service, not served by any registry): only the members this app calls; it only logs. */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
    private static final String TAG = "Tracker";

    Tracker() {
    }

    public void sendEvent(String category, String action, String label, Long value) {
        Log.d(TAG, "event " + category + " / " + action + " / " + label + " / " + value);
    }

    public void setCustomDimension(int index, String value) {
        Log.d(TAG, "custom dimension " + index + " = " + value);
    }

    public void sendView(String appScreen) {
        Log.d(TAG, "view " + appScreen);
    }
}
