/*
 * Keeps a queue of incoming push notifications, creates the Android notification channels used for
 * alerts, and remembers channel ids in app preferences. setPushNotification adds pushes to a
 * shared NotificationStorage. runNotification, called repeatedly, reads the next stored push,
 * tells the page through PushManager that one is waiting, and records the time. Channel ids are
 * computed or read from preferences on first use and cached in static fields for later calls.
 */
package ag.common.wrapper;

import ag.a24h.api.models.system.PushNotification;
import ag.common.tools.GlobalVar;
import ag.common.tools.WinTools;
import ag.common.wrapper.tools.NotificationStorage;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import ru.ag.mobilewebv3common.R;
import ru.ag.mobilewebv3common.webtools.PushManager;

public class NotificationWrapper extends Wrapper {
    private static final String TAG = NotificationWrapper.class.getSimpleName();
    private final static NotificationStorage notificationStorage = new NotificationStorage();
    /**
     * Seconds; it is multiplied by 1000 against millisecond clock values, so 300 means 300000 ms.
     */
    private static final int timeSleep = 300;
    public static String CHANNEL_ID;
    private static long AndroidChannelId = 0;
    private static long AndroidTvChannelId = 0;
    /**
     * Millisecond time of the last announced push. It starts at 0, so the first runNotification
     * call always passes the time check.
     */
    private static long notificationTime = 0;

    public static NotificationStorage getNotificationStorage() {
        return notificationStorage;
    }

    /**
     * A stored 0 counts as unset, so the preference is read again on every call until a nonzero id
     * turns up; this getter reads the AndroidTVChannel key.
     */
    public static long getAndroidChannelId() {
        if (AndroidChannelId == 0) {
            AndroidChannelId = GlobalVar.GlobalVars().getPrefLong("AndroidTVChannel", 0);
        }
        return AndroidChannelId;
    }

    public static long getAndroidTVChannelId() {
        if (AndroidTvChannelId == 0) {
            AndroidTvChannelId = GlobalVar.GlobalVars().getPrefLong("AndroidTvChannelId", 0);
        }
        return AndroidTvChannelId;
    }

    /**
     * Updates the cache and persists it, so getAndroidTVChannelId still returns it after a
     * restart.
     */
    public static void setAndroidTvChannelId(long channelId) {
        AndroidTvChannelId = channelId;
        GlobalVar.GlobalVars().setPrefLong("AndroidTvChannelId", AndroidTvChannelId);
    }

    static public void setPushNotification(PushNotification push) {
        notificationStorage.add(push);
    }

    /**
     * Derived from the package name; for example, a package com.example gives com.example_alert.
     */
    public static String getChannelId() {
        if (CHANNEL_ID == null) {
            CHANNEL_ID = GlobalVar.GlobalVars().app().getPackageName() + "_alert";
        }
        return CHANNEL_ID;
    }

    /**
     * Notification channels exist only from API 26; on older versions the method does nothing.
     */
    public static void initAlertChannel() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            // Create the NotificationChannel
            NotificationChannel mChannel = new NotificationChannel(getChannelId(), GlobalVar.GlobalVars().app().getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);

            NotificationManager mNotificationManager =
                    (NotificationManager) GlobalVar.GlobalVars().app().getSystemService(Context.NOTIFICATION_SERVICE);

            mNotificationManager.createNotificationChannel(mChannel);

        }
    }


    /**
     * Returns the id stored under channel_rec and creates the channel only when that preference is
     * empty, so it is made at most once while the preference is kept; returns null below API 26.
     */
    public static String initChannelsRecommend() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String channel_rec = GlobalVar.GlobalVars().getPrefStr("channel_rec");
            if (channel_rec.isEmpty()) {
                NotificationManager notificationManager = GlobalVar.GlobalVars().app().getSystemService(NotificationManager.class);
                // Uses the same id as getChannelId but with high importance.
                NotificationChannel channel = new NotificationChannel(
                        GlobalVar.GlobalVars().app().getPackageName() + "_alert",
                        GlobalVar.GlobalVars().app().getString(R.string.app_name) + " рекомендуют", NotificationManager.IMPORTANCE_HIGH);
                channel.enableLights(true);
                channel.enableVibration(true);
                // The pattern alternates off and on durations in milliseconds, starting with a 100
                // ms wait.
                channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                }

                Log.i(TAG, "initChannelsRecommend: " + channel.getId());
                GlobalVar.GlobalVars().setPrefStr("channel_rec", channel.getId());
                channel_rec = channel.getId();
            }
            return channel_rec;
        }
        return null;
    }


    public static void runNotification() {
        long checkTime = System.currentTimeMillis() - notificationTime;
        if (notificationStorage.size() > 0) {
            Log.i(TAG, "runNotification checkTime:" + checkTime + " push:" + notificationStorage.size() + " accept: " + (System.currentTimeMillis() - notificationTime > 5 * 60 * 1000));
        }
        // 300 * 1000 = 300000 ms, the same five minutes that the log line above reports as accept.
        if (System.currentTimeMillis() - notificationTime > timeSleep * 1000) {
            Log.i(TAG, "runNotification: " + notificationStorage.size());
            final PushNotification pushNotification = notificationStorage.get();
            Log.i(TAG, "runNotification: " + notificationStorage.size() + " pushNotification: " + pushNotification);
            if (pushNotification != null) {
                if (WinTools.getContext() == null) {
                    GlobalVar.GlobalVars().app();
                }
                // The push stays queued until the page, told here, fetches it and deletes it.
                PushManager.collNewPushNotification();
                // Backdating by 300000 + 20000 ms makes the next call see a difference above
                // 320000, which already passes the check above.
                notificationTime = System.currentTimeMillis() - timeSleep * 1000 - 20000;
            }
        }
    }


}
