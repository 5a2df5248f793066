package ru.ag.a24htv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

import ru.ag.a24htv.Data.Garbage;

/** Push (GCM) on a device with Play services: registration at start, token refresh, messages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushTest.PlayServicesPresent.class)
public class PushTest {
    /**
     * The device of these tests has Play services installed: the host answers the app's
     * availability query as such a device does (Robolectric has no Play services package).
     */
    @Implements(GooglePlayServicesUtil.class)
    public static class PlayServicesPresent {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHost.serve();
        Garbage.regid = "";
    }

    /** Runs the service an intent names or matches in the manifest, as the host does for startService. */
    private void run(Intent intent) throws ClassNotFoundException {
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        Robolectric.buildService(Class.forName(info.serviceInfo.name).asSubclass(Service.class), intent).create().startCommand(0, 1);
    }

    @Test
    public void registrationAtStartKeepsTheToken() throws Exception {
        AppHost.launch();
        AppHost.waitFor("the registration", () -> !Garbage.regid.isEmpty());
        assertEquals(GoogleCloudMessaging.getInstance(app).register(LaunchActivity.SENDER_ID), Garbage.regid);
    }

    @Test
    public void tokenRefreshStoresTheNewToken() throws Exception {
        AppHost.launch();
        AppHost.waitFor("the registration", () -> !Garbage.regid.isEmpty());
        String first = Garbage.regid;

        run(new Intent("com.google.android.gms.iid.InstanceID").setPackage(app.getPackageName()));
        run(shadowOf(app).getNextStartedService()); // GcmIntentService
        AppHost.waitFor("the new token", () -> !Garbage.regid.equals(first));
        String renewed = Garbage.regid;
        assertEquals(GoogleCloudMessaging.getInstance(app).register(LaunchActivity.SENDER_ID), renewed);

        // The next start takes the stored id and registers no more.
        Garbage.regid = "";
        AppHost.launch();
        assertEquals(renewed, Garbage.regid);
    }

    @Test
    public void deliveredMessageShowsItsNotification() throws Exception {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("from", LaunchActivity.SENDER_ID)
                .putExtra("gcm.notification.title", "Новый фильм")
                .putExtra("gcm.notification.body", "Уже в кинозале");
        app.sendBroadcast(message);
        AppHost.idle();
        run(shadowOf(app).getNextStartedService()); // GcmListener, as GcmReceiver hands it on

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Новый фильм", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Уже в кинозале", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
    }
}
