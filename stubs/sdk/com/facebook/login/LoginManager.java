/* Stand-in for the Facebook Android SDK 4 (a sign-in service, not served by any registry): only the members this app calls. */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Clears the current access token. */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
