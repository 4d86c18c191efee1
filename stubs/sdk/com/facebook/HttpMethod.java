/* Stand-in for the Facebook Android SDK 4 (a sign-in service, not served by any registry): only the members this app calls. */
package com.facebook;

public enum HttpMethod {
    POST,
    DELETE
}
