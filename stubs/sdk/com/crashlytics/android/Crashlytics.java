/* Stand-in for Crashlytics (a crash-reporting service, not served by any registry): only the members this app calls. */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public Crashlytics() {
    }
}
