/* Stand-in for the Amazon Device Messaging API (a push service, not served by any registry): only the members this app calls. */
package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/** Passes each broadcast on to the handler service, keeping its action and extras. */
public class ADMMessageReceiver extends BroadcastReceiver {
    private static final String TAG = "ADMMessageReceiver";

    private final Class<?> handlerClass;

    public ADMMessageReceiver(Class<?> handlerClass) {
        this.handlerClass = handlerClass;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, handlerClass);
        service.setAction(intent.getAction());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            service.putExtras(extras);
        }
        try {
            context.startService(service);
        } catch (RuntimeException e) {
            Log.w(TAG, "could not start " + handlerClass.getName(), e);
        }
    }
}
