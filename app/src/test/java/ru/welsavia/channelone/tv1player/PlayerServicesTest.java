/*
 * Runs the showcase channel screen through PlayerHost against stub player and ad servers, then
 * checks the requests those servers recorded, the listener calls and the dialogs shown. Most tests
 * seed channel 1, start it, and advance the looper clock until playback reaches STARTED before
 * changing server data or clicking UI. The ad tests also wait for the player's own EPG fetch
 * before adding a break. closeScreens releases the screens after each test, and a test that starts
 * a second screen in the same run calls PlayerHost.closeAll itself first.
 */
package ru.welsavia.channelone.tv1player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import ru.ag.stubs.ads.AdServer;
import ru.ag.stubs.player.PlayerApi;
import ru.ag.stubs.player.PlayerData;
import ru.welsavia.channelone.tv1player.epg.EpgProvider;
import ru.welsavia.channelone.tv1player.player.VideoPlayer;

/**
 * The player's data services as the showcase channel screen meets them: EPG, restrictions, time
 * zone orbits, statistics, and a stream that can't be had.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerServicesTest {
    @After
    public void closeScreens() {
        PlayerHost.closeAll();
    }


    /**
     * Seeds one 4-second mid-roll tag for channel 1. The later test reads pid back as a
     * programme's project id, so the placeholder is filled in before the request goes out.
     */
    private static PlayerData serveWithMidRoll() {
        PlayerData data = PlayerHost.serve();
        JsonObject adlist = new JsonObject();
        JsonArray midroll = new JsonArray();
        midroll.add("{base}/ads/vast/video?id=mid&dur=4&pid={{CONTRACTOR_PROJECT_ID}}");
        adlist.add("midroll", midroll);
        data.channel("1").add("adlist", adlist);
        // Only the break the test adds: the schedule's hourly ones are made empty.
        data.channel("1").addProperty("break_sec", 0);
        return data;
    }

    /**
     * Adds an ad break that is on now once the player holds its EPG, which it fetches on its own:
     * until then no programme is known, and the player allows ads.
     */
    private static void breakOnceTheEpgIsIn(PlayerHost host, PlayerData data) {
        // Reads the player's private epgProvider by reflection. The break is added only once
        // getEpg() is non-null, because until then no programme is known and ads are allowed
        // whatever the schedule says.
        EpgProvider epg = PlayerHost.field(host.appPlayer(), "epgProvider");
        PlayerHost.waitFor("the EPG", () -> epg.getEpg() != null);
        // The break starts 60 s before the real wall-clock second and lasts 240 s, so it is
        // already on. For example, now = 1000 gives a break from 940 to 1180.
        data.addBreak("1", System.currentTimeMillis() / 1000 - 60, 240);
    }

    /**
     * The null check is needed because the activity gets its handle asynchronously through
     * onInitValvoroTVPlayer.
     */
    private static PlayerHost playing() {
        PlayerHost host = PlayerHost.start(1);
        PlayerHost.waitFor("playback", () -> host.appPlayer() != null
                && host.appPlayer().getState() == VideoPlayer.State.STARTED);
        return host;
    }

    /**
     * Only ad-tag fetches under /ads/vast/ count; any other ad-server hits are ignored.
     */
    private static List<AdServer.Hit> vastRequests() {
        return AdServer.hits().stream().filter(h -> h.path().startsWith("/ads/vast/")).toList();
    }

    @Test
    public void currentProgrammeAllowsOrForbidsAds() {
        PlayerData data = serveWithMidRoll();
        PlayerHost.adsAllowed(data, "1", true);
        PlayerHost host = playing();
        breakOnceTheEpgIsIn(host, data);
        PlayerHost.waitFor("the mid-roll of the ad break", () -> !vastRequests().isEmpty());
        // The ad server is told the programme that is on now.
        String project = vastRequests().get(0).query().get("pid");
        // Any of the three ids passes. On failure the message is the pid that was actually sent.
        assertTrue(project, List.of("p101", "p102", "p103").contains(project));
        // Closes the first screen before reseeding, because serve() resets the servers and a
        // second screen is started in the same test.
        PlayerHost.closeAll();

        data = serveWithMidRoll();
        PlayerHost.adsAllowed(data, "1", false);
        breakOnceTheEpgIsIn(playing(), data);
        // With every programme forbidding ads, 30 s of clock inside the break must produce no VAST
        // request at all.
        PlayerHost.run(30_000);
        assertTrue(vastRequests().isEmpty());
    }

    @Test
    public void restrictionWindowSwitchesToTheReplacementAndBack() {
        PlayerData data = PlayerHost.serve();
        data.channel("1").add("adlist", new JsonObject());
        PlayerHost host = playing();

        long now = System.currentTimeMillis() / 1000;
        // The window runs from a minute ago to an hour ahead for region RU, so it applies at once.
        data.addRestriction("1", now - 60, now + 3600, "RU");
        PlayerHost.waitFor("the replacement", () -> host.appPlayer().getState() == VideoPlayer.State.RESTRICTION);
        // More than one request under the replacement media path, meaning its stream is being
        // loaded and not just probed.
        PlayerHost.waitFor("its stream", () -> PlayerHost.hits("/player/media/replacement").size() > 1);

        data.clearRestrictions("1");
        // Counted before waiting, so the next wait proves new live media requests were made after
        // the restriction ended.
        int liveRequests = PlayerHost.hits("/player/media/1/").size();
        PlayerHost.waitFor("the channel again", () -> host.appPlayer().getState() == VideoPlayer.State.STARTED);
        PlayerHost.waitFor("its stream", () -> PlayerHost.hits("/player/media/1/").size() > liveRequests);
    }

    @Test
    public void timezoneOfTheViewerPicksTheOrbitAndIsReported() {
        PlayerData data = PlayerHost.serve();
        data.channel("1").add("adlist", new JsonObject());
        // The player must report this zone through onTimezoneChanged and send orbit ural on the
        // streams request and on each cdn1 media request.
        data.setViewerTimezone("Asia/Yekaterinburg");
        PlayerHost host = playing();

        assertTrue(host.called("onTimezoneChanged:Asia/Yekaterinburg"));
        assertEquals("ural", PlayerApi.data().hits("/player/streams/1").get(0).query().get("orbit"));
        // This checks every recorded cdn1 media hit; an empty list would pass trivially.
        PlayerApi.data().hits("/player/media/1/cdn1/").forEach(h -> assertEquals("ural", h.query().get("orbit")));
    }

    @Test
    public void heartbeatsAndEventsReachTheTrackingUrls() {
        PlayerData data = PlayerHost.serve();
        data.channel("1").add("adlist", new JsonObject());
        playing();
        // 31 s of clock: heartbeat must appear at least twice, alongside the one-off init_end and
        // first_play_or_ad events.
        PlayerHost.run(31_000);

        List<String> events = PlayerApi.data().hits("/player/track").stream().map(h -> h.query().get("event")).toList();
        assertTrue(events.toString(), events.containsAll(List.of("init_end", "first_play_or_ad", "heartbeat", "heartbeat_tns")));
        assertTrue(events.stream().filter("heartbeat"::equals).count() >= 2);
        // Every tracking hit must carry a non-empty sid, including the earliest events.
        PlayerApi.data().hits("/player/track").forEach(h -> assertFalse(h.query().get("sid").isEmpty()));
    }

    @Test
    public void waitingForWifiToCastEndsWithTheScreen() {
        PlayerData data = PlayerHost.serve();
        data.channel("1").add("adlist", new JsonObject());
        // Adds a cast sender config to channel 1's player config.
        data.config("1").add("caf_sender", JsonParser.parseString("{\"receiver_id\":\"CC1AD845\",\"receiver_namespace\":\"urn:x-cast:tv1\"}"));
        RuntimeEnvironment.getApplication().getSystemService(WifiManager.class).setWifiEnabled(true);
        // Wi-Fi is enabled but its network is only CONNECTING, so casting is left waiting for it.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        playing();

        // There is no assertion: the test passes if 5 s of clock after the screen closes throws
        // nothing, so the Wi-Fi wait must end with the screen.
        PlayerHost.closeAll();
        PlayerHost.run(5_000);
    }

    @Test
    public void qualityDialogListsTheQualitiesOfTheStreamAndSwitches() {
        PlayerHost.serve().channel("1").add("adlist", new JsonObject());
        // Must be set before start. step() then gives the first player a surface and an H.264
        // decoder; without them no video track plays and no resolution is reported.
        PlayerHost.decodeVideoOnASurface();
        PlayerHost host = playing();

        host.activity.findViewById(R.id.qualityButton).performClick();
        // One 100 ms step lets the dialog fragment show before it is looked up.
        PlayerHost.run(100);
        AlertDialog alert = (AlertDialog) ((DialogFragment) host.activity.getSupportFragmentManager()
                .findFragmentByTag("message_dialog")).getDialog();
        // Three qualities are listed, and the third label starts with the Russian word for high.
        assertEquals(3, alert.getListView().getCount());
        assertTrue(alert.getListView().getItemAtPosition(2).toString().startsWith("высокое"));
        // Picks item 2, then confirms with the positive button.
        shadowOf(alert.getListView()).performItemClick(2);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PlayerHost.run(100);

        // The chosen quality's bitrate, 2000000, is in effect right after confirming, before the
        // high stream is fetched.
        assertEquals(2000000, host.appPlayer().getQuality().getBitrate());
        PlayerHost.waitFor("the high quality stream", () -> !PlayerHost.hits("/player/media/1/cdn1/high/").isEmpty());
        // 1280 is the first argument the listener received for onVideoResolutionChanged.
        PlayerHost.waitFor("the high quality picture", () -> host.called("onVideoResolutionChanged:1280"));
        assertEquals(VideoPlayer.State.STARTED, host.appPlayer().getState());
    }

    @Test
    public void streamThatCantBeHadShowsTheErrorDialogWithRetry() {
        PlayerData data = PlayerHost.serve();
        data.channel("1").add("adlist", new JsonObject());
        // With both CDNs down, no stream can be had.
        data.setCdnDown("1", "cdn1", true);
        data.setCdnDown("1", "cdn2", true);
        PlayerHost host = PlayerHost.start(1);

        PlayerHost.waitFor("the error dialog", () -> host.activity.getSupportFragmentManager()
                .findFragmentByTag("message_dialog") != null);
        // The recorded call holds the string form of the error the listener got.
        assertTrue(host.called("onErrorValvoroTVPlayer:Live Stream Info ErrorType"));
        DialogFragment dialog = (DialogFragment) host.activity.getSupportFragmentManager().findFragmentByTag("message_dialog");
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        assertNotNull(alert);
        assertEquals("Повторить", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // The screen shows the player's dialog only, not one of its own besides.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // Brings cdn1 back before pressing retry, so the retry can reach STARTED.
        data.setCdnDown("1", "cdn1", false);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PlayerHost.waitFor("playback after retry", () -> host.appPlayer() != null
                && host.appPlayer().getState() == VideoPlayer.State.STARTED);
    }
}
