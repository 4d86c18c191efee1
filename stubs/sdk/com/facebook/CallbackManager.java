/* Stand-in for the Facebook Android SDK 4 (a sign-in service, not served by any registry): only the members this app calls. */
package com.facebook;

import android.content.Intent;

/** Receives activity results and hands sign-in results to the callback a LoginButton registered. */
public interface CallbackManager {

    /** Returns true when a result was delivered to a callback, false when there was nothing to deliver. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new StandInCallbackManager();
        }
    }
}
