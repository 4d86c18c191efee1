/*
 * Checks that GCMIntentService turns a pushed message into a notification whose text comes from
 * the message type and name, and whose tap leads to the right screen. deliver starts the service
 * with a RECEIVE intent, and Run.until steps the main loop so that the intent reaches the service
 * registered in start. push then follows the tap through SetupActivity to the screen it forwards
 * to.
 */
package com.bravafen.engagement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bravafen.engagement.model.PushNotification;
import com.bravafen.engagement.ui.mycircle.MyCircleActivity;
import com.bravafen.engagement.ui.savedrings.SavedRingsActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push messages, as GCM hands them to the app's service: a notification that opens the app at its screen. */
@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {
    @Rule
    public final Run.Server server = new Run.Server();

    @Before
    public void start() throws Exception {
        // Registering the service lets Run's loop pass started intents to it; without this, the
        // RECEIVE intents never reach the service.
        Run.service(GCMIntentService.class);
    }

    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Delivers a GCM message from a circle to the app. */
    private static void deliver(String locKey, String name, String circleId) {
        Application app = RuntimeEnvironment.getApplication();
        // The data JSON carries the ring sku and the circle id, and loc_args is a JSON array
        // holding the one name.
        app.startService(new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app, GCMIntentService.class)
                .putExtra("data", "{\"r\":{\"uid\":\"7\",\"grp\":\"GRP10001\",\"sku\":\"23872722\"},\"c\":{\"id\":\"" + circleId + "\"}}")
                .putExtra("loc_key", locKey)
                .putExtra("loc_args", "[\"" + name + "\"]"));
    }

    /** The intent that tapping the notification hands to the app. */
    private static Intent tapped(Notification notification) {
        Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();
        // The last saved intent is taken as the one the tap opens.
        return opened[opened.length - 1];
    }

    /** Delivers a GCM message to the app and opens the notification it posts. */
    private Intent push(String locKey, String name) throws InterruptedException {
        NotificationManager manager = manager();
        // Clearing first makes a count of one refer to this message alone.
        manager.cancelAll();
        deliver(locKey, name, "3");
        // Run.until polls up to 400 steps of 25 ms each before failing.
        Run.until(() -> shadowOf(manager).size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(RuntimeEnvironment.getApplication().getString(PushNotification.NotificationType.fromString(locKey).resId, name),
                shadowOf(notification).getContentText().toString());

        // The tap opens SetupActivity, which is then run until it starts the screen the message
        // names.
        Intent setup = tapped(notification);
        assertEquals(SetupActivity.class.getName(), setup.getComponent().getClassName());
        return Run.untilNextActivity(Robolectric.buildActivity(SetupActivity.class, setup).setup().get());
    }

    @Test
    public void aPushPostsANotificationThatOpensSavedRingsOrMyCircle() throws Exception {
        // The sku and the circle id checked here come from the data built in deliver, with circle
        // "3" passed in by push.
        Intent liked = push(PushNotification.ID_RING_LIKED, "Alex");
        assertEquals(SavedRingsActivity.class.getName(), liked.getComponent().getClassName());
        assertEquals("23872722", liked.getStringExtra(PushNotification.EXTRA_RING_SKU));
        assertEquals("3", liked.getStringExtra(PushNotification.EXTRA_CIRCLE_ID));

        Intent joined = push(PushNotification.ID_FRIEND_JOINED, "Sam");
        assertEquals(MyCircleActivity.class.getName(), joined.getComponent().getClassName());
    }

    @Test
    public void eachNotificationOpensItsOwnMessage() throws Exception {
        NotificationManager manager = manager();
        manager.cancelAll();
        deliver(PushNotification.ID_FRIEND_JOINED, "Alex", "3");
        // Two messages of the same type with different circle ids, and each notification must keep
        // its own.
        deliver(PushNotification.ID_FRIEND_JOINED, "Sam", "4");
        Run.until(() -> shadowOf(manager).size() == 2);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // The name in the text tells which message a notification came from, and so which
            // circle its tap should carry.
            String circle = shadowOf(notification).getContentText().toString().contains("Alex") ? "3" : "4";
            assertEquals(circle, tapped(notification).getStringExtra(PushNotification.EXTRA_CIRCLE_ID));
        }
    }
}
