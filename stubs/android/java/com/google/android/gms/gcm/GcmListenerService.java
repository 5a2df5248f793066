package com.google.android.gms.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;

/**
 * Stand-in for Play services' GCM message service (a push service that can't be had here). The
 * host delivers a message as an Intent with the message data as extras. A message with a
 * notification payload (gcm.notification.title / .body) is shown as a notification that opens
 * the app, as the GCM client does; any other message goes to onMessageReceived with the sender
 * and the data.
 */
public abstract class GcmListenerService extends Service {
    private static final String NOTIFICATION = "gcm.notification.";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            Bundle data = new Bundle(intent.getExtras());
            String from = data.getString("from");
            data.remove("from");
            if (data.containsKey(NOTIFICATION + "title") || data.containsKey(NOTIFICATION + "body")) {
                showNotification(data);
            } else {
                onMessageReceived(from, data);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void showNotification(Bundle data) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("gcm", "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, "gcm");
        } else {
            builder = new Notification.Builder(this);
        }
        int icon = getApplicationInfo().icon;
        Intent open = getPackageManager().getLaunchIntentForPackage(getPackageName());
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(data.getString(NOTIFICATION + "title"))
                .setContentText(data.getString(NOTIFICATION + "body"))
                .setAutoCancel(true);
        if (open != null) builder.setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE));
        manager.notify((int) SystemClock.uptimeMillis(), builder.build());
    }

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
