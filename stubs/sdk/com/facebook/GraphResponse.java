/* Stand-in for the Facebook Android SDK 4 (a sign-in service, not served by any registry): only the members this app calls. */
package com.facebook;

/** The result of a GraphRequest; the app only receives it. */
public class GraphResponse {
    public GraphResponse() {
    }
}
