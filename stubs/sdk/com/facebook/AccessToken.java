/* Stand-in for the Facebook Android SDK 4 (a sign-in service, not served by any registry): only the members this app calls. */
package com.facebook;

/** A sign-in token. The current one is null until the stand-in LoginButton signs in. */
public class AccessToken {

    private static AccessToken current;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }
}
