/*
 * Implements analytics tracking for dev mode. Each send, dimension and view call is only written
 * to the debug log, and activity start and stop do nothing.
 */
package com.bravafen.engagement.dev;

import android.app.Activity;
import android.util.Log;

import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.core.AnalyticsTracking;

/**
 * Tracking class just logs calls when in dev mode.
 */
public class DevAnalyticsTracker implements AnalyticsTracking {

	/**
	 * The tag is the fully qualified class name, so the logcat grep for DevAnalyticsTracker
	 * matches it.
	 */
	private static final String TAG = DevAnalyticsTracker.class.getName();

	private static void logd(String message) {
		Log.d(TAG, message);
	}

	/**
	 * At construction, AppUtils.track announces dev-mode tracking and how to filter logcat for its
	 * output.
	 */
	public DevAnalyticsTracker() {
		AppUtils.track("Set Analytics Tracking to dev mode use 'adb logcat |grep DevAnalyticsTracker' to view output in logs");
	}

	public void trackingSendEvent(final String category, final String action, final String label, final long value) {
		logd("sendEvent - category:[" + category + "] action:[" + action + "] label:[" + label + "] value:[" + value + "]");
	}

	public void trackingSetCustomDimension(final int index, final String value) {
		logd("setCustomDimension - index:[" + index + "] value:[" + value + "]");
	}
	
	public void trackingSendView(final String appScreen) {
		logd("sendView - appScreen:[" + appScreen + "]");
	}
	
	public void startTracking(final Activity instance) {/*Not mocked*/}


	public void stopTracking(final Activity instance) {/*Not mocked*/}
}
