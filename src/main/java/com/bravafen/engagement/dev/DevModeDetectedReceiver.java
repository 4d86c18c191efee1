package com.bravafen.engagement.dev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells the handler whether Dev Mode is enabled, as given by the "enabled" extra.
 */
@Deprecated
public class DevModeDetectedReceiver extends BroadcastReceiver {
	/**
	 * onReceive does not check the action, so the filter used at registration decides which
	 * broadcasts arrive.
	 */
	public static final String DETECT_DEVMODE = "com.bravafen.engagement.DEV_MODE";
	
	private DevModeHandler handler;
	
	public interface DevModeHandler {
		void handleDevModeDetected(boolean devMode);
	}
	
	public DevModeDetectedReceiver(DevModeHandler handler) {
		this.handler = handler;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing "enabled" extra counts as false, so dev mode stays off unless the sender sets
		// it.
		handler.handleDevModeDetected(intent.getBooleanExtra("enabled", false));
	}
}
