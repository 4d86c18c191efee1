/*
 * Marked deprecated; acts as a minimal SignInFragment host that sends email and password sign-in
 * straight to the controller and closes on skip, while its reset, create-account and Facebook
 * callbacks do nothing.
 */
package com.bravafen.engagement.ui.signin;

import android.util.Log;

import com.bravafen.engagement.ui.BaseFragmentActivity;

@Deprecated
public class SignInRequirementActivity extends BaseFragmentActivity implements SignInFragment.SignInFragmentHelper {

    private static final String TAG = SignInRequirementActivity.class.getName();
    private static void logd(String msg) {  Log.d(TAG, msg);  }

    private int loginCode;

    protected boolean isUserLoggedIn() { return getCtrl().isUserLoggedIn(); }

    protected void initateLoginProcess(int loginCode) {
        this.loginCode = loginCode;
    }

    @Override public void handleSkipClicked() {
        //close the screen
        finish();
    }

    /**
     * Unlike SignInActivity it shows no progress dialog; the email is logged and the password is
     * not.
     */
    @Override public void handleSignInClicked( String email, String password ) {
        logd( "sign in clicked " + email );
        getCtrl().loginAccount( email, password );
    }

    @Override public void handleResetPasswordClicked() {}

    @Override public void handleCreateAccountClicked() {

    }

    @Override
    public void handleLoginWithFacebook() {

    }


}
