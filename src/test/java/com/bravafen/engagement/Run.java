package com.bravafen.engagement;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

/** Lets the app's timers, tasks and handlers run, as a device's main loop would. */
public final class Run {
    private Run() {
    }

    /** Runs the main loop until the activity starts another one, and returns that intent. */
    public static Intent untilNextActivity(Activity activity) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("no activity was started by " + activity);
    }

    /** The number of ring groups the app holds, over every product type. */
    public static int ringGroupCount() {
        int count = 0;
        com.bravafen.engagement.module.storage.StorageMgr storage = (com.bravafen.engagement.module.storage.StorageMgr)
                EngagementApp.instance().getModuleFactory().getModule(ModuleKey.STORAGE_MODULE);
        for (com.bravafen.engagement.model.ProductGroup.ProductType type
                : com.bravafen.engagement.model.ProductGroup.ProductType.values()) {
            count += storage.fetchRingGroups(null, type).length;
        }
        return count;
    }
}
