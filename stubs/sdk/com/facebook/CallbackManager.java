/* Stand-in for the Facebook Android SDK 4 (a sign-in service, not served by any registry): only the members this app calls. */
package com.facebook;

import android.content.Intent;

/** Receives activity results that carry sign-in results. */
public interface CallbackManager {

    /** Returns true when a result was delivered to a callback, false when there was nothing to deliver. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            // The stand-in LoginButton hands its result straight to its callback, so no activity
            // result ever carries one.
            return (requestCode, resultCode, data) -> false;
        }
    }
}
