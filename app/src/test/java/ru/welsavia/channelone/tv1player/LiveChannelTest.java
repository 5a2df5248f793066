/*
 * Drives the showcase channel screen through PlayerHost against the local stub servers and checks
 * what the live player requests and reports. Each test seeds channel 1 with an empty ad list,
 * starts the screen, advances the main looper's clock until a condition holds, then asserts on
 * recorded server paths, listener calls or stat hits.
 */
package ru.welsavia.channelone.tv1player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.ag.a24htv.AppHost;
import ru.ag.stubs.StubServer;
import ru.ag.stubs.player.PlayerData;
import ru.welsavia.channelone.tv1player.player.VideoPlayer;

@RunWith(RobolectricTestRunner.class)
public class LiveChannelTest {
    @After
    public void closeScreens() {
        // Destroys every started activity and resets PlayerHost's static video state, so the next
        // test starts from fresh players.
        PlayerHost.closeAll();
    }


    @Test
    public void liveChannelPlaysFromTheShowcaseScreen() {
        PlayerData data = PlayerHost.serve();
        data.channel("1").add("adlist", new JsonObject());
        PlayerHost host = PlayerHost.start(1);

        // The proxy records the handle's string form after the colon, so this matches only once
        // the activity's valvoroTVPlayer is the same object the listener received.
        PlayerHost.waitFor("the player handle", () -> host.called("onInitValvoroTVPlayer:" + host.appPlayer()));
        PlayerHost.waitFor("playback", () -> host.appPlayer().getState() == VideoPlayer.State.STARTED);
        System.out.println(AppHost.describe(host.activity) + "  plays " + host.appPlayer().getSteamUrl());

        assertSame(host.appPlayer(), PlayerHost.field(host.fragment, "valvoroTVPlayer"));
        assertEquals("/player/config/1", PlayerHost.hits("/player/config").get(0));
        assertFalse(PlayerHost.hits("/player/streams/1").isEmpty());
        assertFalse(PlayerHost.hits("/player/session/1").isEmpty());
        assertTrue(PlayerHost.hits("/player/media/1/cdn1/").stream().anyMatch(p -> p.endsWith("/live.m3u8")));
    }

    @Test
    public void minuteOfWatchingIsReportedToTheWatchStat() {
        PlayerData data = PlayerHost.serve();
        data.channel("1").add("adlist", new JsonObject());
        PlayerHost host = PlayerHost.start(1);
        PlayerHost.waitFor("playback with a stat record", () -> host.appPlayer() != null
                && host.appPlayer().getState() == VideoPlayer.State.STARTED
                && !PlayerHost.<String>field(host.activity, "stat_id").isEmpty());

        // 61 seconds of clock, run in 100 ms steps, so just over one minute of watching has
        // passed.
        PlayerHost.run(61_000);
        PlayerHost.waitFor("the minute's stat", () -> !StubServer.tvApi().statHits().isEmpty());
        assertEquals("ch1", StubServer.tvApi().statHits().get(0).content());
    }

    @Test
    public void erroringCdnIsLeftForTheNext() {
        PlayerData data = PlayerHost.serve();
        data.channel("1").add("adlist", new JsonObject());
        // With cdn1 marked down, the asserts below show cdn1's master.m3u8 was still requested,
        // live playlists came from cdn2, and no message_dialog was shown.
        data.setCdnDown("1", "cdn1", true);
        PlayerHost host = PlayerHost.start(1);

        PlayerHost.waitFor("playback", () -> host.appPlayer() != null
                && host.appPlayer().getState() == VideoPlayer.State.STARTED);

        assertTrue(PlayerHost.hits("/player/media/1/cdn1/").contains("/player/media/1/cdn1/master.m3u8"));
        assertTrue(PlayerHost.hits("/player/media/1/cdn2/").stream().anyMatch(p -> p.endsWith("/live.m3u8")));
        assertTrue(host.appPlayer().getSteamUrl().contains("/cdn2/"));
        assertEquals(null, host.fragment.getParentFragmentManager().findFragmentByTag("message_dialog"));
    }
}
