/*
 * Sends analytics events, custom dimensions and screen views to Google Analytics through the
 * EasyTracker singleton, logging each call at debug level first. Every send fetches the tracker
 * afresh through getTracker, which hands EasyTracker the application context if needed.
 * startTracking and stopTracking forward an activity's lifecycle to EasyTracker rather than to the
 * tracker.
 */
package com.bravafen.engagement.core;

import android.app.Activity;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.bravafen.engagement.EngagementApp;

public class DefaultAnalyticsTracker implements AnalyticsTracking {

	private static final String TAG = DefaultAnalyticsTracker.class.getName();

	private static void logd(String message) {
		Log.d(TAG, message);
	}

	protected GoogleAnalytics mGaInstance;

	/**
	 * If EasyTracker.getTracker throws IllegalStateException, the application context from
	 * EngagementApp is set on EasyTracker and the call is retried once. A second throw is not
	 * caught and reaches the caller.
	 */
	private Tracker getTracker() {
		Tracker tracker;
		try {
			tracker = EasyTracker.getTracker();
		} catch (IllegalStateException e) {
			EasyTracker.getInstance().setContext(EngagementApp.instance().getApplicationContext());
			tracker = EasyTracker.getTracker();
		}
		return tracker;
	}

	public void trackingSendEvent(final String category, final String action, final String label, final long value) {
		logd("sendEvent - category:[" + category + "] action:[" + action + "] label:[" + label + "] value:[" + value + "]");
		getTracker().sendEvent(category, action, label, value);
	}

	public void trackingSetCustomDimension(final int index, final String value) {
		logd("setCustomDimension - index:[" + index + "] value:[" + value + "]");
		getTracker().setCustomDimension(index, value);
	}

	public void trackingSendView(final String appScreen) {
		logd("sendView - appScreen:[" + appScreen + "]");
		getTracker().sendView(appScreen);
	}

	public void startTracking(final Activity activity) {
		logd("startTracking");
		EasyTracker.getInstance().activityStart(activity);
	}

	public void stopTracking(final Activity activity) {
		logd("stopTracking");
		EasyTracker.getInstance().activityStop(activity);
	}
}
