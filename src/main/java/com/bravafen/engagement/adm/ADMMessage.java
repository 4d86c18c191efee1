package com.bravafen.engagement.adm;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.amazon.device.messaging.ADM;
import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.bravafen.engagement.EngagementApp;

/**
 * Implement the Amazon Device Message (ADM) handler.
 */
public class ADMMessage extends ADMMessageHandlerBase {
	
	private static final String TAG = ADMMessage.class.getName();

	/**
	 * Replaced on each register() call, so only the latest listener receives the ADM callbacks
	 * below.
	 */
	private static ADMRegistrationListener listener;

	private static void logd(String message) {
		Log.d(TAG, message);
	}

	public ADMMessage() {
		super(ADMMessage.class.getName());
	}

	public ADMMessage(String className) {
		super(className);
	}

	public static void register(ADMRegistrationListener registrationListener) {
		// Set the client on the receiver so events are passed through
		listener = registrationListener;

		//Register this device for ADM.
		logd("FOUND ADM COMPONENTS");
		ADM adm = new ADM(EngagementApp.instance().getApplicationContext());
		// A stored registration id is reused and reported at once. Only a missing id starts
		// registration, whose outcome arrives later through onRegistered or onRegistrationError.
		if (adm.getRegistrationId() == null) {
			logd("Start ADM Registration");
			adm.startRegister();
		} else {
			logd("using previous registration id " + adm.getRegistrationId());
			listener.handleRegistered(adm.getRegistrationId());
		}
	}
	
	@Override
	protected void onRegistered(final String newRegistrationId) {
		logd("ADM onRegistered " + newRegistrationId);
		// Null when a callback arrives before register() has run; the id is then only logged.
		if (listener != null) {
			listener.handleRegistered(newRegistrationId);
		}
	}
	
	@Override
	protected void onUnregistered(final String registrationId) {
	}

	@Override
	protected void onRegistrationError(final String newRegistrationId) {
		Log.d("adm uregister", "no Amazon user being signed in to the device or your device doesn`t support ADM");
		if (listener != null) {
			listener.handleRegistrationError();
		}
	}

	@Override
	protected void onMessage(final Intent intent) {
		logd("ADMMessage onMessage");
		final Bundle extras = intent.getExtras();
		// Each extra is only logged; this handler takes no other action on the message.
		for (final String key : extras.keySet()) {
			logd("key "+ key + " value " + extras.get(key).toString());
		}
	}

	/**
	 * Receives the outcome of ADM registration. The message handler is constructed
	 * by the ADM library, so the listener is held statically and called directly.
	 */
	public interface ADMRegistrationListener {
		/**
		 * Fired when the device is registered to use ADM.
		 */
		void handleRegistered(String newRegistrationId);

		/**
		 * Fired when there was an error trying to register to use ADM
		 */
		void handleRegistrationError();
	}
}
