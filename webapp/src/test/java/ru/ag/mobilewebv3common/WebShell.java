/*
 * Base class for the Robolectric tests: it starts the web shell the way a phone does, using the
 * Application from the manifest and then the launcher activity. Each test begins by resetting
 * process-wide static state of the app and of Firebase, because one JVM runs every test. Device
 * conditions such as phone() and offline() must be set before start, since the activity reads them
 * while it is created. After start, the helpers read the WebView's shadow for loaded URLs and
 * bridges. They run the main looper first so that posted work has landed.
 */
package ru.ag.mobilewebv3common;

import static org.robolectric.Shadows.shadowOf;

import ag.a24h.Managers.DeepLinkManger;
import ag.common.wrapper.NotificationWrapper;
import ag.common.wrapper.tools.NotificationStorage;
import ag.system.OnlineChecker;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FcmState;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Starts the web shell as a phone does: the Application from the manifest, then the launcher
 * activity. Process-wide state of the app and of Firebase is reset first, since one JVM runs
 * every test.
 */
public abstract class WebShell {
    protected Application app;
    /**
     * Set by start; a test may replace it after building an activity itself.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void freshProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Drops Firebase instances and messaging state that earlier tests left in this JVM.
        FirebaseApp.clearInstancesForTest();
        FcmState.reset();
        // Static fields are put back to their starting values by reflection: cm null,
        // notificationTime 0, isStart false, needCheck true.
        ReflectionHelpers.setStaticField(OnlineChecker.class, "cm", null);
        ReflectionHelpers.setStaticField(NotificationWrapper.class, "notificationTime", 0L);
        ReflectionHelpers.setStaticField(DeepLinkManger.class, "isStart", false);
        ReflectionHelpers.setStaticField(DeepLinkManger.class, "needCheck", true);
        // Calls the storage's non-public restore on the shared notification storage instance.
        ReflectionHelpers.callInstanceMethod(NotificationStorage.class, NotificationWrapper.getNotificationStorage(), "restore");
    }

    protected void phone() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The proximity sensor is what makes the activity treat the device as a phone and skip the
        // wrong-device warning.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
    }

    protected void offline() {
        // A null active network is how the shadow connectivity manager reports being offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    protected Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    protected MainActivity start(Intent intent) {
        // setup() runs create, start, postCreate, resume and makes the activity visible; the idle
        // afterwards runs messages those steps posted.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected MainActivity startPhone() {
        phone();
        return start(launcher());
    }

    protected ShadowWebView web() {
        return shadowOf(activity.mWebview);
    }

    protected String lastJs() {
        // Idles first so that loadUrl calls posted to the main looper are already recorded.
        idle();
        return web().getLastLoadedUrl();
    }

    protected <T> T bridge(String name) {
        // The caller's target type decides T; a bridge of another type fails with
        // ClassCastException at the assignment.
        return (T) web().getJavascriptInterface(name);
    }

    protected static void idle() {
        // Runs only tasks due now; idleFor also moves the looper clock forward for delayed ones.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until background work (Firebase executors) has delivered. */
    protected static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls at most 100 times at 50 ms, about five seconds, and returns without failing if
        // done never holds, so the caller must assert afterwards.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }
}
