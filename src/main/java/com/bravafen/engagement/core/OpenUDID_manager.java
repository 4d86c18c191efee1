package com.bravafen.engagement.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.security.SecureRandom;

/**
 * Keeps a random device id that persists across launches. sync starts loading (or creating) it on
 * a background thread; isInitialized reports whether that has finished.
 */
public class OpenUDID_manager {

	private static final String TAG = OpenUDID_manager.class.getName();

	private static final String PREFS_NAME = "openudid_prefs";
	private static final String PREF_KEY = "openudid";

	private static volatile String openUDID = null;
	private static volatile boolean initialized = false;
	private static Context appContext = null;

	private OpenUDID_manager() {
	}

	/**
	 * Loads the stored id, or creates and stores a new one, off the calling thread.
	 */
	public static void sync(Context context) {
		synchronized (OpenUDID_manager.class) {
			appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}
		if (initialized) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				load();
			}
		}, "OpenUDID_sync").start();
	}

	public static boolean isInitialized() {
		return initialized;
	}

	/**
	 * If sync has been called but has not finished yet, the id is loaded on the calling thread.
	 * Returns null if sync was never called.
	 */
	public static String getOpenUDID() {
		if (!initialized) {
			load();
		}
		if (!initialized) {
			Log.e(TAG, "OpenUDID not initialized; call sync(Context) first");
		}
		return openUDID;
	}

	private static synchronized void load() {
		if (initialized || appContext == null) {
			return;
		}
		SharedPreferences prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String id = prefs.getString(PREF_KEY, null);
		if (id == null || id.length() == 0) {
			id = Long.toHexString(new SecureRandom().nextLong());
			prefs.edit().putString(PREF_KEY, id).commit();
		}
		openUDID = id;
		initialized = true;
	}
}
