/* Stand-in for the Amazon Device Messaging API (a push service, not served by any registry): only the members this app calls. */
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

/** Base of the app's ADM handler service. Every intent it is started with goes to onMessage. */
public abstract class ADMMessageHandlerBase extends IntentService {

    protected ADMMessageHandlerBase(String className) {
        super(className);
    }

    protected abstract void onRegistered(String registrationId);

    protected abstract void onUnregistered(String registrationId);

    protected abstract void onRegistrationError(String errorId);

    protected abstract void onMessage(Intent intent);

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            onMessage(intent);
        }
    }
}
