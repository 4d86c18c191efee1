package com.bravafen.engagement;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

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

    /** Runs the main loop until the condition holds. */
    public static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("condition never held");
    }

    /** Starts, as the system would, the activity that the intent names, and runs it to resumed. */
    public static Activity start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the activity until it starts another one, and starts that one. */
    public static Activity next(Activity activity) throws Exception {
        return start(untilNextActivity(activity));
    }

    /** The first view under root whose text is text (ignoring case), or null. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equalsIgnoreCase(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view of the activity that shows text. */
    public static void click(Activity activity, String text) {
        View view = withText(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no view shows \"" + text + "\" in " + activity);
        }
        view.performClick();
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
