package com.bravafen.engagement.dev;

import android.content.Context;

import com.bravafen.engagement.module.server.ConnectionWrapper;

/**
 * For testing and fancy development add functionality here so that app can be configured to run in simulation mode.
 */
public interface DevHelper {
	void startFirstActivity(Context context);
	/**
	 * Supplies the ConnectionWrapper used when the app runs in simulation mode.
	 */
	ConnectionWrapper getShortCircuitConnectionWrapper();
}
