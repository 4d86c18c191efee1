/* Stand-in for the Facebook Android SDK 4 (a sign-in service, not served by any registry): the CallbackManager that Factory.create() returns; not part of the real API. */
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginResult;

/**
 * Holds the sign-in callback a LoginButton registered. The stand-in LoginButton delivers its result
 * straight from the click, so no activity result ever carries one and onActivityResult returns false.
 */
public class StandInCallbackManager implements CallbackManager {

    private FacebookCallback<LoginResult> loginCallback;

    public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    /** Returns false when no callback is registered. */
    public boolean deliverLoginSuccess(LoginResult result) {
        if (loginCallback == null) {
            return false;
        }
        loginCallback.onSuccess(result);
        return true;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
