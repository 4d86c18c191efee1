/*
 * Defines the analytics calls the app makes: events, custom dimensions, screen views and
 * per-activity start and stop.
 */
package com.bravafen.engagement.core;

import android.app.Activity;

public interface AnalyticsTracking {
	
	void trackingSendEvent(final String category, final String action, final String label, final long value);
	void trackingSetCustomDimension(final int index, final String value);
	void trackingSendView(final String appScreen);
	
	void startTracking(final Activity activity);
	void stopTracking(final Activity activity);		
}
