/*
 * Posts a local notification that opens MainActivity when tapped and clears itself once tapped.
 * Each call gets a new notification id, so earlier notifications stay in the tray instead of being
 * replaced.
 */
package ag.service;

import ag.common.wrapper.NotificationWrapper;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import java.util.concurrent.atomic.AtomicInteger;

import ru.ag.mobilewebv3common.MainActivity;
import ru.ag.mobilewebv3common.R;

/**
 * Local notifications ("tiles") that open the app when tapped.
 */
public class AppNotifyManager {
    /**
     * Starts at 1 and is shared by all calls; getAndIncrement is atomic, so concurrent senders
     * never get the same id.
     */
    private static final AtomicInteger nextId = new AtomicInteger(1);

    public static void sendTile(Context context, String title, String description) {
        Intent intent = new Intent(context, MainActivity.class);
        // Request code 0 and an identical intent mean every notification shares one PendingIntent.
        PendingIntent open = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationWrapper.getChannelId())
                .setSmallIcon(R.drawable.ic_notify)
                .setContentTitle(title)
                .setContentText(description)
                .setContentIntent(open)
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(nextId.getAndIncrement(), builder.build());
    }
}
