/*
 * Each test starts the shell on a phone through WebShell, then polls with await() until Firebase's
 * background start-up has written its results. The checks then read remote config, the app's and
 * FCM's SharedPreferences, and the NotificationManager.
 */
package ru.ag.mobilewebv3common;

import static org.junit.Assert.*;

import ag.common.wrapper.FirebaseWrapper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FcmState;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.ag.mobilewebv3common.webtools.PushToken;

/**
 * Firebase start-up and remote config, the push token handed to the page, topic subscription,
 * the notification channel. Firebase's cloud and Play services can't be reached
 * here: the real libraries run on the project's placeholder values.
 */
@RunWith(RobolectricTestRunner.class)
public class FirebaseTest extends WebShell {

    @Test
    public void firebaseStartsWithRemoteConfigDefaults() throws Exception {
        startPhone();
        assertTrue(FirebaseWrapper.isInit);
        assertNotNull(FirebaseWrapper.getFireBaseAnalytics());
        FirebaseRemoteConfig config = FirebaseWrapper.getFireBaseRemoteConfig();
        // Defaults are applied in the background, so reading before this key appears could see an
        // empty config.
        await(() -> config.getKeysByPrefix("perf").contains("perf_disable"));
        // A default source shows that no fetched value replaced the built-in one.
        assertEquals(FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT, config.getValue("perf_disable").getSource());
        assertFalse(config.getBoolean("perf_disable"));
    }

    @Test
    public void pushTokenReachesThePage() throws Exception {
        // Seeds FCM's store under the project's default sender id, so start-up takes this token as
        // the one FCM already holds.
        FcmState.saveEarlierToken(app, app.getString(R.string.gcm_defaultSenderId), "1", "token-7f3a");
        startPhone();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The flag is awaited as the sign that the token was handled. The token then shows up
        // three ways: in the pref, in the javascript: call with the token quoted by
        // JSONObject.quote, and through the bridge's getToken, which reads that same pref.
        await(() -> prefs.getBoolean("push_token_set", false));
        assertEquals("token-7f3a", prefs.getString("push_token", null));
        assertEquals("javascript:PushTokenEvent.onPushToken(\"token-7f3a\")", lastJs());
        PushToken token = bridge("PushToken");
        assertEquals("token-7f3a", token.getToken());
    }

    @Test
    public void topicsAreSubscribedAndTheAlertChannelMade() throws Exception {
        startPhone();
        SharedPreferences fcm = app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
        // Waiting for the last topic means all three are queued before the exact string, order
        // included, is compared.
        await(() -> fcm.getString("topic_operation_queue", "").contains("android_webview"));
        // queued by FCM until Play services can take them
        assertEquals("S!system,S!webkit_condition,S!android_webview,", fcm.getString("topic_operation_queue", ""));
        // This flag lives in FCM's own preferences, not in the app's default ones.
        assertTrue(app.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE).getBoolean("export_to_big_query", false));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = manager.getNotificationChannel("ru.ag.mobilewebv3common_alert");
        assertEquals(app.getString(R.string.app_name), channel.getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, channel.getImportance());
    }
}
