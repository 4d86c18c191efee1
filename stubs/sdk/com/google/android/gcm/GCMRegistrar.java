/* Stand-in for the Google Cloud Messaging client library (a push service, not served by any registry): only the members this app calls. */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

/**
 * Push registration. In this stand-in push is always available. The registration id is kept in the
 * SharedPreferences "gcm_standin", and each result is delivered by starting the app's
 * GCMIntentService with a REGISTRATION intent.
 */
public final class GCMRegistrar {
    private static final String TAG = "GCMRegistrar";

    private static final String PREFS_NAME = "gcm_standin";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";

    private GCMRegistrar() {
    }

    /** Would throw UnsupportedOperationException without push support; here push is available. */
    public static void checkDevice(Context context) {
        Log.d(TAG, "stand-in checkDevice: push available");
    }

    /** Returns "" while unregistered. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(KEY_REGISTRATION_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        String registrationId = "standin-" + UUID.randomUUID().toString();
        prefs(context).edit().putString(KEY_REGISTRATION_ID, registrationId).commit();
        Intent intent = registrationIntent(context);
        intent.putExtra(EXTRA_REGISTRATION_ID, registrationId);
        deliver(context, intent);
    }

    public static void unregister(Context context) {
        String oldId = getRegistrationId(context);
        prefs(context).edit().remove(KEY_REGISTRATION_ID).commit();
        Intent intent = registrationIntent(context);
        intent.putExtra(EXTRA_UNREGISTERED, oldId);
        deliver(context, intent);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static Intent registrationIntent(Context context) {
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
        return intent;
    }

    private static void deliver(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (RuntimeException e) {
            Log.w(TAG, "could not start the GCM service", e);
        }
    }
}
