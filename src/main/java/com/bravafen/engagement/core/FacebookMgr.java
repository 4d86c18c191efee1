/*
 * Holds the Facebook permission lists and a single lazily created instance, and declares the
 * callback interface for sign-in outcomes.
 */
package com.bravafen.engagement.core;

import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class FacebookMgr {

	/**
	 * Setup for FaceBook permissions check and sign in
	 */
	private static final String[] FACEBOOK_PERMISSIONS = new String[] {"email"};

	//Publish permissions requested from Facebook
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");

	private static FacebookMgr instance = null;

	private static final String TAG = FacebookMgr.class.getName();
	private static void logd(String message) {
		Log.d(TAG, message);
	}

	private FacebookMgr() {
	}

	/**
	 * Creates the instance on the first call and returns that same object on later calls.
	 */
	public static FacebookMgr getInstance() {
		if (instance ==null) {
			instance = new FacebookMgr();			
		}
		return instance;
	}

	/**
	 * Reports the sign-in outcome: an access token on success, no arguments on failure.
	 */
	public interface SignInListener {
		void handleSuccessfulSignIn(String FacebookAccessToken);
		void handleUnsuccessfulSignIn();
	}
}
