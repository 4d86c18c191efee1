package com.bravafen.engagement;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.bravafen.engagement.model.PushNotification;
import com.bravafen.engagement.ui.HomeScreenActivity;

/**
 * GCM callback service. Registration results go to a listener that a bound component installs
 * through RegistrationBinder, and incoming messages become system notifications.
 */
public class GCMIntentService extends GCMBaseIntentService {
    private static final String TAG = GCMIntentService.class.getName();

    private static final boolean DEBUG = true;

    private static void logd(String message) {
        if (DEBUG) {
            Log.d(TAG, message);
        }
    }

    private final IBinder registrationBinder = new RegistrationBinder();
    /**
     * Null until a bound client sets it. While it is null, registration callbacks are dropped
     * without notice.
     */
    private RegistrationListener listener;

    public class RegistrationBinder extends Binder {
        GCMIntentService getService() {
            return GCMIntentService.this;
        }
    }

    public void setRegistrationListener(RegistrationListener listener) {
        this.listener = listener;
    }

    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return registrationBinder;
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        logd("Device registered: regId = " + registrationId);
        if (listener != null) {
            listener.handleRegisteredWithGCM(registrationId);
        }
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        logd("Device unregistered");
        if (listener != null) {
            listener.handleUnregisteredFromGCM();
        }
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        logd("Received message");
        logd("Intent action: " + intent.getAction());

        // A message is shown only when it has a non-empty "data" extra that parses as JSON, a
        // known notification type and at least one loc_args entry. Anything else is dropped after
        // logging.
        if (intent.getExtras() != null) {
            logd("intent extras::" + intent.getExtras());
            String data = intent.getStringExtra("data");
            if (!TextUtils.isEmpty(data)) {
                PushNotification payload = null;
                try {
                    Gson gson = new Gson();
                    payload = gson.fromJson(data, PushNotification.class);
                } catch (JsonSyntaxException ex) {
                    logd("unable to parse json\n" + ex.getMessage());
                }

                if (payload != null) {
                    // These extras overwrite whatever the JSON held for the same fields.
                    payload.from = intent.getStringExtra("from");
                    payload.locKey = intent.getStringExtra("loc_key");
                    payload.collapseKey = intent.getStringExtra("collapse_key");
                    payload.locArgs = cleanLocArgs(intent.getStringExtra("loc_args"));

                    if (payload.getNotificaitonType() == null || payload.locArgs == null || payload.locArgs.length <= 0) {
                        // we can't post a notification!
                        return;
                    }

                    // take first and second name and pass them to the builder
                    postNotification(this, payload);
                }
            }
        } else {
            logd("Intent extras are null");
        }
    }

    // take as input: "["name1","name2"]"
    // and return a list of names: [name1, name2]
    private String[] cleanLocArgs(String locArgs) {
        if (locArgs == null) {
            return null;
        }
        // For example ["Ann","Ben"] becomes {Ann, Ben}. Spaces are kept, so ["Ann", "Ben"] yields
        // " Ben". A name that contains a comma, quote or bracket is split or altered.
        return locArgs.replace("[", "").replace("]", "").replaceAll("\"", "").split(",");
    }

    // post a notification to the device
    public static void postNotification(Context ctx, PushNotification payload) {
        String content;
        logd("post notification with ::" + payload);
        // build the notification using compat support library
        NotificationCompat.Builder note = new NotificationCompat.Builder(ctx);
        // set icon
        note.setSmallIcon(R.drawable.ic_stat_notify);

        note.setContentTitle(ctx.getString(R.string.notification_title));

        // text expects a formated string with 1 or 2 optional string args
        if (payload.locArgs.length == 1) {
            content = ctx.getString(payload.getNotificaitonType().resId, payload.locArgs[0]);
        } else {
            content = ctx.getString(payload.getNotificaitonType().resId, payload.locArgs[0], payload.locArgs[1]);
        }
        note.setContentText(content);
        // use the big text style so the full message shows when expanded
        note.setStyle(new NotificationCompat.BigTextStyle().bigText(content));

        // take action from the intent passed (not the notification)
        Intent intent = new Intent(ctx, SetupActivity.class);

        // you need this in order for the data to make in into the intent.
        intent.putExtras(payload.getBundleArguments());

        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);

        intent.setAction(Intent.ACTION_VIEW);

        final TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
        // The manifest parent chain of HomeScreenActivity is placed beneath SetupActivity, so Back
        // from a tapped notification stays inside the app.
        stackBuilder.addParentStack(HomeScreenActivity.class);
        stackBuilder.addNextIntent(intent);

        // The payload's hash is used as the request code, matching the notification id, so each
        // notification keeps its own PendingIntent and extras.
        PendingIntent contentIntent = stackBuilder.getPendingIntent(
                payload.hashCode(),
                PendingIntent.FLAG_UPDATE_CURRENT);
        note.setContentIntent(contentIntent);

        // Removes the notification when you touch it
        note.setAutoCancel(true);

        // define the service being referenced
        NotificationManager mNotificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // post the notification using the payload's hash as the notification id
        mNotificationManager.notify(payload.hashCode(), note.build());
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        logd("Received deleted messages notification");
    }

    @Override
    public void onError(Context context, String errorId) {
        logd("Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        logd("Received recoverable error: " + errorId);
        // The retry decision is left to the base class.
        return super.onRecoverableError(context, errorId);
    }

    public interface RegistrationListener {
        public void handleRegisteredWithGCM(String registrationId);
        public void handleUnregisteredFromGCM();
    }
}
