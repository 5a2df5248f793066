/*
 * Static pass-through methods that each forward their arguments unchanged to one Android platform
 * call and return its result, keeping no state. The wrapped calls exist only on newer Android API
 * levels, so callers must check the running level first.
 */
package ru.ag.mobilewebv3common;

import ag.a24h.a24hApplication;

import android.app.NotificationChannel;
import android.app.PictureInPictureParams;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

public final class ApiHelper {

    public static NotificationChannel createNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static PictureInPictureParams.Builder newPictureInPictureParamsBuilder() {
        return new PictureInPictureParams.Builder();
    }

    /**
     * Returns the sticky broadcast matching the filter, or null if there is none.
     */
    public static Intent registerReceiver(MainActivity activity, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return activity.registerReceiver(receiver, filter, flags);
    }

    public static Object getSystemService(a24hApplication application, Class serviceClass) {
        return application.getSystemService(serviceClass);
    }

    public static void noop() {
    }

    /**
     * Returns false when the system does not enter picture-in-picture.
     */
    public static boolean enterPictureInPictureMode(MainActivity activity, PictureInPictureParams params) {
        return activity.enterPictureInPictureMode(params);
    }

    public static boolean shouldShowRationale(MainActivity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
