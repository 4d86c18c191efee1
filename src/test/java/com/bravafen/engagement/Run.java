package com.bravafen.engagement;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;
import com.bravafen.engagement.ui.HomeScreenActivity;
import com.bravafen.engagement.ui.OnboardingActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Lets the app's timers, tasks and handlers run, as a device's main loop would. */
public final class Run {
    private static final Map<String, ServiceController<?>> services = new HashMap<>();
    private static int startId;

    private Run() {
    }

    /**
     * The replacement backend on the app's port, started before each test and stopped after it,
     * once the app's tasks have settled so that none reports into the next test.
     */
    public static final class Server extends ExternalResource {
        private Backend backend;

        @Override
        protected void before() throws IOException {
            backend = Backend.start(Backend.DEFAULT_PORT);
        }

        @Override
        protected void after() {
            try {
                untilSettled();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                backend.stop();
            }
        }

        public Backend backend() {
            return backend;
        }
    }

    /** Runs the main loop until the activity starts another one, and returns that intent. */
    public static Intent untilNextActivity(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the app at its launcher activity and follows it to the home screen, skipping the tutorial. */
    public static HomeScreenActivity startToHome() throws InterruptedException {
        Intent next = untilNextActivity(Robolectric.buildActivity(SetupActivity.class).setup().get());
        if (next.getComponent().getClassName().equals(OnboardingActivity.class.getName())) {
            OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class, next).setup().get();
            View skip = onboarding.findViewById(R.id.skip_tutorial);
            until(skip::hasOnClickListeners);
            skip.performClick();
            next = untilNextActivity(onboarding);
        }
        return Robolectric.buildActivity(HomeScreenActivity.class, next).setup().get();
    }

    /** Runs the main loop until no task of the app is left running or waiting to report back. */
    public static void untilSettled() throws InterruptedException {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        until(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Runs the main loop until the condition holds. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            step();
        }
        throw new AssertionError("the app never reached the awaited state");
    }

    private static void step() throws InterruptedException {
        Thread.sleep(25);
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            ServiceController<?> service = services.get(started.getComponent().getClassName());
            if (service != null && service.get().getApplication() == app) {
                service.withIntent(started).startCommand(0, ++startId);
            }
        }
    }

    /** Plays the system for an app service: binding it gives its binder, and intents it is started with reach it. */
    public static void service(Class<? extends Service> serviceClass) {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<? extends Service> service = Robolectric.buildService(serviceClass).create();
        Intent intent = new Intent(app, serviceClass);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                intent, intent.getComponent(), service.get().onBind(intent));
        services.put(serviceClass.getName(), service);
    }

    /** Types the text into the activity's field. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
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

    /** Clicks the view of the activity that shows the text. */
    public static void click(Activity activity, String text) {
        View view = withText(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no view shows \"" + text + "\" in " + activity);
        }
        view.performClick();
    }

    /** Clicks the view of the activity that shows the text, and returns the intent of the activity it starts. */
    public static Intent open(Activity activity, String text) throws InterruptedException {
        click(activity, text);
        return untilNextActivity(activity);
    }

    /** Whether a dialog on screen shows the text. */
    public static boolean dialogShows(String text) {
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && withText(dialog.getWindow().getDecorView(), text) != null) {
                return true;
            }
        }
        return false;
    }

    /** The view under root that shows the text (letter case aside), or null. */
    public static View withText(View root, String text) {
        return find(root, view -> view.getText().toString().equalsIgnoreCase(text));
    }

    /** The view under root whose hint is the text, or null. */
    public static View withHint(View root, String hint) {
        return find(root, view -> hint.equals(String.valueOf(view.getHint())));
    }

    /** The first text view under root, depth first, that matches, or null. */
    private static View find(View root, Predicate<TextView> matches) {
        if (root instanceof TextView && matches.test((TextView) root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), matches);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
