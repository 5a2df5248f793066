/*
 * Robolectric tests of the showcase channel screen's ads, run once for each engine name: "modern"
 * and "legacy". serve writes the engine, the ad URLs of one slot and the ad permission into the
 * stub player data before PlayerHost.start opens channel 1. The tests then wait on the player's
 * state, the host's recorded callbacks and the pixel hits that adEvents reads from the ad server.
 * view picks the control id of the engine under test, since the two engines use different views.
 * AdCreativesTest reuses adEvents and waitForMainVideo.
 */
package ru.valvoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import ru.ag.stubs.StubServer;
import ru.valvoro.ctc_android_adsdk.R;
import ru.ag.stubs.ads.AdServer;
import ru.ag.stubs.player.PlayerData;
import ru.welsavia.channelone.tv1player.PlayerHost;
import ru.welsavia.channelone.tv1player.player.VideoPlayer;

/**
 * The ad jobs of the showcase channel screen, in the VAST ad SDK engine ("modern") and in the
 * legacy ad module (the default engine).
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlayerAdsTest {
    /**
     * Closes every host screen after each test so runs of either engine do not share players.
     */
    @After
    public void closeScreens() {
        PlayerHost.closeAll();
    }

    /**
     * True only for the name "modern"; any other name means the legacy module.
     */
    private final boolean modern;

    public PlayerAdsTest(String engine) {
        modern = engine.equals("modern");
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> engines() {
        // Each array is one run; the "{0}" name labels the run with its engine.
        return Arrays.asList(new Object[]{"modern"}, new Object[]{"legacy"});
    }

    /**
     * Returns the player data so a test can add more, such as an ad break or a config property,
     * before the host starts.
     */
    private PlayerData serve(String slot, String... adUrls) {
        PlayerData data = PlayerHost.serve();
        data.config("1").addProperty("ads_engine", modern ? "modern" : "legacy");
        JsonObject adlist = new JsonObject();
        JsonArray urls = new JsonArray();
        // URLs are listed in the given order within the slot.
        for (String url : adUrls) urls.add("{base}" + url);
        adlist.add(slot, urls);
        data.channel("1").add("adlist", adlist);
        PlayerHost.adsAllowed(data, "1", true);
        return data;
    }

    static List<String> adEvents() {
        // Only pixel hits count; each becomes its event string, such as "pre:complete" for the ad
        // with id "pre".
        return AdServer.hits().stream().filter(h -> h.path().equals("/ads/pixel")).map(AdServer.Hit::event).toList();
    }

    static void waitForMainVideo(PlayerHost host) {
        // The channel counts as playing only once the host's player exists and is in STARTED.
        PlayerHost.waitFor("the channel", () -> host.appPlayer() != null
                && host.appPlayer().getState() == VideoPlayer.State.STARTED);
    }

    private static boolean shown(View view) {
        // False for a null view as well as for one not shown.
        return view != null && view.isShown();
    }

    private View view(PlayerHost host, int modernId, int legacyId) {
        return host.activity.findViewById(modern ? modernId : legacyId);
    }

    @Test
    public void preRollPlaysBeforeTheChannel() {
        serve("preroll", "/ads/vast/video?id=pre&dur=6");
        PlayerHost host = PlayerHost.start(1);

        // The host records its callbacks; "onAdvertValvoroTVPlayer:true" marks the start of an ad.
        PlayerHost.waitFor("the pre-roll", () -> host.called("onAdvertValvoroTVPlayer:true"));
        // While the pre-roll plays, the player stays in the ADVERT state.
        assertEquals(VideoPlayer.State.ADVERT, host.appPlayer().getState());
        waitForMainVideo(host);
        assertTrue(adEvents().contains("pre:complete"));
        assertTrue(host.called("onAdvertValvoroTVPlayer:false"));
    }

    @Test
    public void adWithATrackingEventOfVast4StillPlays() {
        serve("preroll", "/ads/vast/video?id=v4&dur=3&event=loaded");
        PlayerHost host = PlayerHost.start(1);

        PlayerHost.waitFor("the ad", () -> adEvents().contains("v4:start"));
        waitForMainVideo(host);
        assertTrue(adEvents().contains("v4:complete"));
    }

    @Test
    public void midRollPlaysAtTheAdBreakOfTheSchedule() {
        // The break is added to channel 1 starting one minute before now, in epoch seconds, so it
        // is already under way when the channel starts.
        serve("midroll", "/ads/vast/video?id=mid&dur=4").addBreak("1", System.currentTimeMillis() / 1000 - 60, 240);
        PlayerHost host = PlayerHost.start(1);
        waitForMainVideo(host);

        PlayerHost.waitFor("the mid-roll", () -> host.appPlayer().getState() == VideoPlayer.State.ADVERT);
        waitForMainVideo(host);
        assertTrue(adEvents().contains("mid:complete"));
    }

    @Test
    public void pauseRollPlaysWhenTheViewerGoesOnAfterAPause() throws InterruptedException {
        // The pause-roll needs a pause of at least one second, set by "pauseroll_delay_sec".
        serve("pauseroll", "/ads/vast/video?id=pause&dur=4").config("1").addProperty("pauseroll_delay_sec", 1);
        PlayerHost host = PlayerHost.start(1);
        waitForMainVideo(host);

        host.activity.findViewById(ru.welsavia.channelone.tv1player.R.id.pause_button).performClick();
        assertEquals(VideoPlayer.State.PAUSED, host.appPlayer().getState());
        // The sleep is on the real clock, 1100 ms, just past that one-second delay.
        Thread.sleep(1100);
        host.activity.findViewById(ru.welsavia.channelone.tv1player.R.id.play_button).performClick();
        PlayerHost.waitFor("the pause-roll", () -> adEvents().contains("pause:start"));
        waitForMainVideo(host);
        assertTrue(adEvents().contains("pause:complete"));
    }

    @Test
    public void impressionQuartilesAndCompletionReachThePixels() {
        // Ad URLs naming a Yandex page go to the Yandex SDK first, which has no ad for them here.
        serve("preroll", "/ads/vast/wrapper?id=trk&dur=4&yad_pageid=R-V-1&yad_impid=1");
        // The wrapper fires its own "w-trk" pixels besides those of the wrapped ad "trk".
        PlayerHost host = PlayerHost.start(1);
        PlayerHost.waitFor("the end of the ad", () -> adEvents().contains("trk:complete"));

        // The full event list is the failure message, so a missing pixel shows what did arrive.
        assertTrue(adEvents().toString(), adEvents().containsAll(List.of("trk:impression", "trk:start", "trk:firstQuartile",
                "trk:midpoint", "trk:thirdQuartile", "w-trk:impression", "w-trk:start", "w-trk:complete")));
        waitForMainVideo(host);
    }

    @Test
    public void clickThroughOpensTheAdvertisersPage() {
        serve("preroll", "/ads/vast/video?id=clk&dur=8");
        // The address the ad's click leads to; a browser is registered for it below so the VIEW
        // intent resolves.
        String page = "http://localhost:" + StubServer.port() + "/ads/click/clk";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        PlayerHost host = PlayerHost.start(1);
        // The browser is registered after the host starts, as it belongs to the package manager of
        // the host activity.
        shadowOf(host.activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);

        PlayerHost.waitFor("the link", () -> shown(view(host, R.id.openAdV, ru.welsavia.channelone.tv1player.R.id.ad_link_button)));
        view(host, R.id.openAdV, ru.welsavia.channelone.tv1player.R.id.ad_link_button).performClick();
        // The modern engine asks for confirmation in a dialog before opening the page; the legacy
        // one opens it on the click.
        if (modern) ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        PlayerHost.run(100);

        // The next started intent carries the advertiser's page as its data, and the click pixel
        // follows.
        Intent opened = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(page, opened.getDataString());
        PlayerHost.waitFor("the click tracking", () -> adEvents().contains("clk:click"));
    }

    @Test
    public void skipShowsAfterTheSkipOffset() {
        // The skip offset is 3 seconds into a 20-second ad, so skipping becomes possible well
        // before the midpoint at 10 seconds.
        serve("preroll", "/ads/vast/video?id=sk&dur=20&skip=3");
        PlayerHost host = PlayerHost.start(1);
        PlayerHost.waitFor("the ad", () -> adEvents().contains("sk:start"));
        View skip = view(host, R.id.skipAdV, ru.welsavia.channelone.tv1player.R.id.ad_skip_button);
        assertFalse(skip.isShown());

        PlayerHost.waitFor("the skip control", skip::isShown);
        // No midpoint pixel proves the skip control appeared before half the ad was played.
        assertFalse(adEvents().contains("sk:midpoint"));
        skip.performClick();
        waitForMainVideo(host);
        assertTrue(adEvents().contains("sk:skip"));
        // A skipped ad reports "skip" and never "complete".
        assertFalse(adEvents().contains("sk:complete"));
    }

    @Test
    public void adErrorOrEmptyVastFallsThroughToTheChannel() {
        // The first URL answers with an error and the second with an empty VAST; the channel must
        // still start.
        serve("preroll", "/ads/vast/error?id=err", "/ads/vast/empty?id=none");
        PlayerHost host = PlayerHost.start(1);
        waitForMainVideo(host);

        // Both ad URLs are requested, two hits under "/ads/vast/", yet no ad starts and no pixel
        // fires.
        PlayerHost.waitFor("both ad requests", () -> AdServer.hits().stream().filter(h -> h.path().startsWith("/ads/vast/")).count() == 2);
        assertFalse(host.called("onAdvertValvoroTVPlayer:true"));
        assertTrue(adEvents().isEmpty());
    }
}
