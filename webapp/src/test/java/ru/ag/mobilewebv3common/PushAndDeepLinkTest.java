/*
 * Pushes reach the shell three ways here: as extras on the launch intent, as VIEW links through
 * controller.newIntent, and queued directly with NotificationWrapper.setPushNotification. The
 * tests then act as the page would, through the DeepLink and AndroidPushManager bridges. They
 * parse the returned JSON with Gson and check analytics in the log lines FirebaseWrapper writes.
 */
package ru.ag.mobilewebv3common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import ag.a24h.api.models.system.PushNotification;
import ag.common.wrapper.NotificationWrapper;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ru.ag.mobilewebv3common.webtools.DeepLinkTransport;
import ru.ag.mobilewebv3common.webtools.PushManager;

/**
 * Deep links and tapped notifications, the push queue shown in the page, a local notification,
 * push statistics, deep-link metrics.
 */
@RunWith(RobolectricTestRunner.class)
public class PushAndDeepLinkTest extends WebShell {
    /**
     * Passed unchanged to every getPush call, so which push comes back depends only on the queue.
     */
    private static final int[] SERVICES = {1, 5};

    /** Analytics events as FirebaseWrapper hands them on (the analytics cloud can't be reached here). */
    private static String events() {
        // Joining with newlines lets each check use contains and print every event when it fails.
        return ShadowLog.getLogsForTag("FirebaseWrapper").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("logEvent: ")).collect(Collectors.joining("\n"));
    }

    /**
     * Key-value arguments are read in pairs after the fixed type and id, so queue("5", "title",
     * "X") yields {type=content, id=5, title=X}; an odd count throws at keyValues[i + 1]. The
     * message title becomes "push <id>" with an empty body.
     */
    private static void queue(String id, String... keyValues) {
        Map<String, String> data = new HashMap<>();
        data.put("type", "content");
        data.put("id", id);
        for (int i = 0; i < keyValues.length; i += 2) data.put(keyValues[i], keyValues[i + 1]);
        NotificationWrapper.setPushNotification(PushNotification.parserRemoteMessage("push " + id, "", data));
    }

    /**
     * Returns the next push as JSON, or the text "null" when none qualifies.
     */
    private String nextPush(PushManager push) {
        return push.getPush(1, "adult", "active", SERVICES);
    }

    /** Starts the shell from a tapped notification; the page finds no deep link but is told of a new push. */
    private PushManager tapped(Intent launch) {
        // phone() and start() run apart so that a chosen launch intent can be passed; idleFor(100)
        // gives the shell time to post onNewPush.
        phone();
        start(launch);
        DeepLinkTransport deepLink = bridge("DeepLink");
        assertTrue(deepLink.exist());
        assertNull(deepLink.get());
        idleFor(100);
        assertEquals("javascript:AndroidPushManagerEvent.onNewPush()", lastJs());
        return bridge("AndroidPushManager");
    }

    @Test
    public void tappedNotificationIsStoredOnceAndShownInThePage() {
        // The description extra becomes the push body and title its title; launcher "tray" turns
        // into the launcher_tray event.
        PushManager push = tapped(launcher().putExtra("type", "content").putExtra("id", "77").putExtra("title", "Новинка")
                .putExtra("description", "Смотрите сегодня").putExtra("launcher", "tray"));
        assertEquals(1, push.getPushCount());
        PushNotification shown = new Gson().fromJson(nextPush(push), PushNotification.class);
        assertEquals("Новинка", shown.title);
        assertEquals("Смотрите сегодня", shown.body);
        assertEquals("content", shown.destination.type);

        String events = events();
        assertTrue(events, events.contains("logEvent: pn_deep_show"));
        assertTrue(events, events.contains("logEvent: launcher_tray"));
        assertTrue(events, events.contains("logEvent: call_deeplink_notification"));

        // shown and deleted by the page: asking again (e.g. after a reload) stores nothing more
        push.delete(77);
        // Deleting the push does not clear the deep-link state.
        assertTrue(((DeepLinkTransport) bridge("DeepLink")).exist());
        assertEquals(0, push.getPushCount());
        assertEquals("null", nextPush(push));
    }

    @Test
    public void tappedNotificationWithAShortStartDateStillReachesThePage() {
        // "2100-01" is too short to parse, so timeStart stays null and the push is not held for a
        // future start, the way the full date holds id 3 in the queue test.
        PushManager push = tapped(launcher().putExtra("type", "content").putExtra("id", "78").putExtra("time_start", "2100-01"));
        PushNotification shown = new Gson().fromJson(nextPush(push), PushNotification.class);
        assertEquals(78, shown.id);
        assertNull(shown.timeStart);
    }

    @Test
    public void linkArrivingWhileRunningIsHandedToThePage() {
        startPhone();
        // The path splits into segments: type is the first, id the second, property holds all
        // four, and the fourth becomes library_id. Gson reads JSON numbers in a Map as Double,
        // hence 3.0. target comes from the query, and no run key is added.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/content/15/play/3?target=promo&source=mail")));
        assertEquals("javascript:DeepLinkEvent.onNewDeeplink()", lastJs());
        DeepLinkTransport deepLink = bridge("DeepLink");
        Map<?, ?> task = new Gson().fromJson(deepLink.get(), Map.class);
        assertEquals("content", task.get("type"));
        assertEquals("15", task.get("id"));
        assertEquals(List.of("content", "15", "play", "3"), task.get("property"));
        assertEquals(3.0, task.get("library_id"));
        assertEquals("promo", task.get("target"));
        assertFalse(task.containsKey("run"));

        String events = events();
        assertTrue(events, events.contains("logEvent: call_target_promo"));
        // The target, the content id and the source parameter each yield their own event.
        assertTrue(events, events.contains("logEvent: start_deeplink_content bundle:Bundle[{value=15}]"));
        assertTrue(events, events.contains("logEvent: source"));

        // open_url opens its url outside the app
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/open_url/1?url=http://localhost:8089/web/")));
        // The started intent carries the value of the url parameter, not the deep link itself.
        assertEquals("http://localhost:8089/web/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void linkWithoutALibraryDoesNotKeepThePreviousLinksLibrary() {
        startPhone();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/content/15/play/3")));
        // The second link has only three segments, so its task has no library_id; the 3 from the
        // first link is not carried over.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/content/16/play")));
        assertEquals("javascript:DeepLinkEvent.onNewDeeplink()", lastJs());
        DeepLinkTransport deepLink = bridge("DeepLink");
        Map<?, ?> task = new Gson().fromJson(deepLink.get(), Map.class);
        assertEquals("16", task.get("id"));
        assertFalse(task.containsKey("library_id"));
    }

    @Test
    public void queuedPushReachesThePageEveryMinuteUntilItDeletesIt() {
        startPhone();
        queue("5", "title", "Сегодня в эфире");
        PushManager push = bridge("AndroidPushManager");
        // Advancing the clock a full minute fires the periodic check that announces the queued
        // push.
        idleFor(60_000);
        assertEquals("javascript:AndroidPushManagerEvent.onNewPush()", lastJs());
        // The data map's title lands in destination.title; the message title is "push 5".
        assertEquals("Сегодня в эфире", new Gson().fromJson(nextPush(push), PushNotification.class).destination.title);
        assertEquals(1, push.getPushCount());
        push.delete(5);
        // getPush leaves a push in the queue; only delete removes it.
        assertEquals(0, push.getPushCount());
    }

    @Test
    public void queueRulesPickWhatThePageGets() {
        startPhone();
        PushManager push = bridge("AndroidPushManager");
        // Each entry tests one rule: 1 a provider condition, 2 an app_build restriction, 3 a
        // future start, 4 a past end. Entry 5 combines a condition, a restriction and a future
        // end.
        queue("1", "conditions", "[{\"key\":\"provider_id\",\"included\":true,\"values\":[\"2\"]}]");
        queue("2", "restrictions", "[{\"key\":\"app_build\",\"values\":\"10\",\"type_of_comparison\":\"hi\"}]");
        queue("3", "time_start", "2100-01-01T00:00:00");
        queue("4", "time_to_live", "2000-01-01T00:00:00");
        queue("5", "conditions", "[{\"key\":\"packet_id\",\"included\":true,\"values\":[\"5\"]}]",
                "restrictions", "[{\"key\":\"app_build\",\"values\":\"10\",\"type_of_comparison\":\"low\"}]",
                "time_to_live", "2100-01-01T00:00:00");
        // dated entries survive being stored and read back
        assertEquals(5, push.getPushCount());
        // Only 5 comes back, and getPush keeps it counted, so 1, 2, 3 and 5 remain.
        assertEquals(5, new Gson().fromJson(nextPush(push), PushNotification.class).id);
        // the expired one is gone, the others wait for their user, version or time
        assertEquals(4, push.getPushCount());

        // a date too short to read leaves the push without an end
        Map<String, String> data = Map.of("type", "content", "time_to_live", "2100-01");
        // Parsed directly, without the queue, to show that the short date leaves timeToLive null.
        assertNull(PushNotification.parserRemoteMessage("t", "b", data).timeToLive);
    }

    @Test
    public void pageAsksForALocalNotificationAndLogsPushStatistics() {
        startPhone();
        PushManager push = bridge("AndroidPushManager");
        push.send("Напоминание", "Фильм начнётся через 5 минут");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // send posts on the alert channel, and tapping the notification opens MainActivity.
        Notification tile = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Напоминание", tile.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("ru.ag.mobilewebv3common_alert", tile.getChannelId());
        assertEquals(MainActivity.class.getName(), shadowOf(tile.contentIntent).getSavedIntent().getComponent().getClassName());

        MainActivity.MyJavaScriptInterface functions = bridge("AndroidFunctions");
        // The JSON fields come back flattened into the pn_show event, and application_type is
        // added even though the page never sent it; idle() lets the queued logging run first.
        functions.logEvent("show", "{\"id\":9,\"title\":\"Премьера\",\"action\":\"open\",\"destination_id\":\"15\",\"destination_type\":\"content\"}");
        idle();
        String events = events();
        assertTrue(events, events.contains("logEvent: pn_show"));
        assertTrue(events, events.contains("destination_id=15"));
        assertTrue(events, events.contains("destination_type=content"));
        assertTrue(events, events.contains("application_type=android_webview"));
    }
}
