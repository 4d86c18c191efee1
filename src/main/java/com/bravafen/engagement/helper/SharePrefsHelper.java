/*
 * Reads and writes single boolean flags in the app's default shared preferences, so code holding
 * any Context of the app sees the same values.
 */
package com.bravafen.engagement.helper;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads and writes booleans in the app's default shared preferences.
 */
public class SharePrefsHelper {

	public static boolean getSharedPreferenceBoolean(Context context, String key, boolean defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
	}

	public static void setSharedPreferenceBoolean(Context context, String key, boolean value) {
		// apply updates the in-memory value at once and writes to disk in the background, so an
		// immediate get returns the new value.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
	}
}
