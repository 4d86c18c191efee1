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
        Run.service(GCMIntentService.class);
    }

    /** Delivers a GCM message to the app and opens the notification it posts. */
    private Intent push(String locKey, String name) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        app.startService(new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app, GCMIntentService.class)
                .putExtra("data", "{\"r\":{\"uid\":\"7\",\"grp\":\"GRP10001\",\"sku\":\"23872722\"},\"c\":{\"id\":\"3\"}}")
                .putExtra("loc_key", locKey)
                .putExtra("loc_args", "[\"" + name + "\"]"));
        Run.until(() -> shadowOf(manager).size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(app.getString(PushNotification.NotificationType.fromString(locKey).resId, name),
                shadowOf(notification).getContentText().toString());

        Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();
        Intent setup = opened[opened.length - 1];
        assertEquals(SetupActivity.class.getName(), setup.getComponent().getClassName());
        return Run.untilNextActivity(Robolectric.buildActivity(SetupActivity.class, setup).setup().get());
    }

    @Test
    public void aPushPostsANotificationThatOpensSavedRingsOrMyCircle() throws Exception {
        Intent liked = push(PushNotification.ID_RING_LIKED, "Alex");
        assertEquals(SavedRingsActivity.class.getName(), liked.getComponent().getClassName());
        assertEquals("23872722", liked.getStringExtra(PushNotification.EXTRA_RING_SKU));
        assertEquals("3", liked.getStringExtra(PushNotification.EXTRA_CIRCLE_ID));

        Intent joined = push(PushNotification.ID_FRIEND_JOINED, "Sam");
        assertEquals(MyCircleActivity.class.getName(), joined.getComponent().getClassName());
    }
}
