/* Stand-in for the Google Analytics v2 Android API (an analytics service, not served by any registry): only the members this app calls; it only logs. */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/** Holds the app-wide Tracker. getTracker throws IllegalStateException until a context has been set. */
public class EasyTracker {
    private static final String TAG = "EasyTracker";

    private static final EasyTracker INSTANCE = new EasyTracker();

    private final Tracker tracker = new Tracker();
    private Context context;

    private EasyTracker() {
    }

    public static EasyTracker getInstance() {
        return INSTANCE;
    }

    public static Tracker getTracker() {
        synchronized (INSTANCE) {
            if (INSTANCE.context == null) {
                throw new IllegalStateException("EasyTracker has no context yet");
            }
            return INSTANCE.tracker;
        }
    }

    public synchronized void setContext(Context context) {
        this.context = context;
    }

    public void activityStart(Activity activity) {
        synchronized (this) {
            if (context == null && activity != null) {
                context = activity.getApplicationContext();
            }
        }
        Log.d(TAG, "activityStart " + (activity == null ? null : activity.getClass().getName()));
    }

    public void activityStop(Activity activity) {
        Log.d(TAG, "activityStop " + (activity == null ? null : activity.getClass().getName()));
    }
}
