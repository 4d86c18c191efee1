/* Stand-in for the Google Analytics v2 Android API (an analytics service, not served by any registry): only the members this app calls; it only logs. */
package com.google.analytics.tracking.android;

/** The app only declares a field of this type. */
public class GoogleAnalytics {
    private GoogleAnalytics() {
    }
}
