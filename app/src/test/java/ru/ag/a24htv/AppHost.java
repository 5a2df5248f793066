package ru.ag.a24htv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import ru.ag.stubs.StubServer;

/**
 * Plays the Android host for the tests: starts the app's launcher the way a phone does (the
 * Application from the manifest is already created by Robolectric), follows the activities one
 * screen starts, waits for background work while running the main looper, and reads what a screen
 * shows.
 */
public final class AppHost {
    /** The replacement servers' port (8089, which the app's metrics_domain resource names too). */
    public static final int PORT = Integer.getInteger("stubs.port", 8089);

    static {
        allowPatch();
    }

    private static final Map<Activity, ActivityController<?>> controllers = new WeakHashMap<>();
    private static Application watched;
    private static Activity resumed;

    private AppHost() {
    }

    /**
     * Starts the local replacement servers (once per JVM) with their data as seeded, and points
     * the app's API at them through the app's own setHost, with a new request queue.
     */
    public static void serve() {
        try {
            StubServer.start(PORT);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        StubServer.tvApi().reset();
        Application app = RuntimeEnvironment.getApplication();
        if (watched != app) {
            watched = app;
            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                public void onActivityResumed(Activity activity) { resumed = activity; }
                public void onActivityCreated(Activity activity, Bundle state) { }
                public void onActivityStarted(Activity activity) { }
                public void onActivityPaused(Activity activity) { }
                public void onActivityStopped(Activity activity) { }
                public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
                public void onActivityDestroyed(Activity activity) { }
            });
        }
        Api24htv api = Api24htv.getInstance(RuntimeEnvironment.getApplication());
        api.setHost("http://localhost:" + PORT + "/v2");
        // A new process's request queue: Volley holds back a request while one for the same URL
        // waits for delivery, and an earlier test's last replies are never delivered.
        if (api.queue != null) {
            api.queue.cancelAll(request -> true);
            api.queue.stop();
            api.queue = null;
        }
        Api24htv2.getInstance(RuntimeEnvironment.getApplication()).setHost("http://localhost:" + PORT + "/v2");
    }

    /**
     * Android's HttpURLConnection sends PATCH, the JVM's refuses it; the host adds it to the
     * JVM's list of methods so Volley's PATCH requests leave as they do on a phone.
     */
    private static void allowPatch() {
        try {
            Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            unsafeField.setAccessible(true);
            Object unsafe = unsafeField.get(null);
            Class<?> u = unsafe.getClass();
            Field methods = HttpURLConnection.class.getDeclaredField("methods");
            Object base = u.getMethod("staticFieldBase", Field.class).invoke(unsafe, methods);
            long offset = (long) u.getMethod("staticFieldOffset", Field.class).invoke(unsafe, methods);
            String[] known = (String[]) u.getMethod("getObject", Object.class, long.class).invoke(unsafe, base, offset);
            if (Arrays.asList(known).contains("PATCH")) return;
            String[] withPatch = Arrays.copyOf(known, known.length + 1);
            withPatch[known.length] = "PATCH";
            u.getMethod("putObject", Object.class, long.class, Object.class).invoke(unsafe, base, offset, withPatch);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The MAIN/LAUNCHER activity of the manifest, created, started and resumed. */
    public static Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /** Starts the activity an intent names, as the host does for startActivity. */
    public static <T extends Activity> T start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // On a phone onResume and the window's first layout run in one main-loop message, so
            // replies to what onResume asks for arrive after it: the window is added first here.
            ActivityController<T> controller = Robolectric.buildActivity(cls, intent).create().start().postCreate(null)
                    .visible().resume().topActivityResumed(true);
            controllers.put(controller.get(), controller);
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The activity that {@code from} started last (with or without a result), started in turn. */
    public static <T extends Activity> T next(Activity from) {
        ShadowActivity shadow = shadowOf(from);
        Intent intent = shadow.getNextStartedActivity();
        if (intent == null) throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        return start(intent);
    }

    /**
     * Leaves {@code child} (finished, or left with Back) for the {@code parent} that started it,
     * as the host does: the parent gets the child's result and resumes, the child is destroyed.
     * With no parent (an activity the host started) the child just closes.
     */
    public static void back(Activity child, Activity parent) {
        if (!child.isFinishing()) child.finish();
        if (parent != null) controllers.get(parent).pause();
        controllers.get(child).pause();
        if (parent != null) {
            shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
            // A parent that finishes on the result is not resumed, as on a phone.
            if (!parent.isFinishing()) controllers.get(parent).resume();
        }
        controllers.get(child).stop().destroy();
        idle();
    }

    /** The activity resumed last: after a recreate() that is the new instance. */
    public static Activity current() {
        return resumed;
    }

    /** Whether the activity that {@code from} started last is of this class (it is not started). */
    public static boolean opened(Activity from, Class<? extends Activity> cls) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        return intent != null && intent.getComponent().getClassName().equals(cls.getName());
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Signs in from the launcher with a login and password and chooses the first profile; the
     * main screen once it has loaded the user's channels.
     */
    public static MainActivity signIn(String login, String password) {
        MainActivity main = Session.signIn(login, password, 0);
        waitFor("the user's channels", () -> ru.ag.a24htv.Data.User.channelsLoades);
        return main;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts and hints a screen shows, one visible view a line. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
        describe(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().toString();
            if (shown.isEmpty() && text.getHint() != null) shown = "[" + text.getHint() + "]";
            if (text instanceof EditText && shown.isEmpty()) shown = "[ ]";
            if (!shown.isEmpty()) out.append("  ").append(shown).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) describe(group.getChildAt(i), out);
        }
    }
}
