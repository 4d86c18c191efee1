/* Stand-in for the Facebook Android SDK 4 (a sign-in service, not served by any registry): only the members this app calls. */
package com.facebook.login.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.List;
import java.util.UUID;

/**
 * Sign-in button. A tap signs in at once with a fresh random stand-in token, makes it the current
 * AccessToken and calls the registered callback's onSuccess. There is no activity result round trip.
 */
public class LoginButton extends Button {

    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        super(context);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        if (getText() == null || getText().length() == 0) {
            setText("Log in with Facebook");
        }
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    public void setReadPermissions(List<String> permissions) {
    }

    public void setFragment(Fragment fragment) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    private void signIn() {
        AccessToken token = new AccessToken("standin-" + UUID.randomUUID().toString().replace("-", ""));
        AccessToken.setCurrentAccessToken(token);
        LoginResult result = new LoginResult(token);
        if (callback != null) {
            callback.onSuccess(result);
        }
    }
}
