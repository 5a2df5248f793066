/*
 * Robolectric tests of ad creatives in the player library's host screen: VPAID and MRAID creatives
 * in a WebView, and a post-roll at the end of an item. start writes the engine and a single ad URL
 * for one slot into the stub player data, allows ads on channel 1 and opens that channel. The ad's
 * WebView is found by searching the view tree under vastContainer, and tests act as its page by
 * calling the WebView client and the JavaScript interface by hand. Pixel hits and the wait for the
 * channel video come from PlayerAdsTest, and every screen is closed after each test.
 */
package ru.valvoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ru.ag.stubs.StubServer;
import ru.ag.stubs.player.PlayerData;
import ru.welsavia.channelone.tv1player.PlayerHost;
import ru.welsavia.channelone.tv1player.api.model.AdObject;
import ru.welsavia.channelone.tv1player.entities.Item;
import ru.welsavia.channelone.tv1player.player.VideoPlayer;
import ru.welsavia.channelone.tv1player.player.model.SourceInfo;

/**
 * Ads of one engine only: VPAID and MRAID creatives (the ad SDK), and the post-roll at the end of
 * an item (the legacy ad module; the SDK engine does not play post-rolls).
 */
@RunWith(RobolectricTestRunner.class)
public class AdCreativesTest {
    /**
     * Closes every host screen after each test so that no player or WebView carries into the next
     * one.
     */
    @After
    public void closeScreens() {
        PlayerHost.closeAll();
    }

    /**
     * The engine name goes into channel 1's config under "ads_engine", and the one ad URL is
     * listed under the given slot of the channel's "adlist".
     */
    private static PlayerHost start(String engine, String slot, String adUrl) {
        PlayerData data = PlayerHost.serve();
        data.config("1").addProperty("ads_engine", engine);
        JsonObject adlist = new JsonObject();
        JsonArray urls = new JsonArray();
        urls.add("{base}" + adUrl);
        adlist.add(slot, urls);
        data.channel("1").add("adlist", adlist);
        PlayerHost.adsAllowed(data, "1", true);
        return PlayerHost.start(1);
    }

    /**
     * Depth-first search returning the first WebView in the tree, or null if there is none or the
     * view itself is null.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static WebView adWebView(PlayerHost host) {
        // Null while no creative is shown, so tests use it both to wait for a creative and to wait
        // for its slot to end.
        return webView(host.activity.findViewById(ru.welsavia.channelone.tv1player.R.id.vastContainer));
    }

    @Test
    public void failingVpaidCreativeShowsInItsWebViewAndEnds() throws Exception {
        PlayerHost host = start("modern", "preroll", "/ads/vast/vpaid?id=vp&dur=5");
        PlayerHost.waitFor("the VPAID creative", () -> adWebView(host) != null);
        WebView web = adWebView(host);
        // The page written into the WebView loads the creative's script "/ads/vpaid/vp.js".
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("/ads/vpaid/vp.js"));

        // The page loads, the creative loads and starts, then fails.
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://localhost/");
        // The interface registered as "vpaidEvents" receives the creative's events; each name must
        // be a public method with no parameters, or getMethod throws and the test fails.
        Object creative = shadowOf(web).getJavascriptInterface("vpaidEvents");
        for (String event : List.of("onAdLoaded", "onAdStarted", "onAdImpression", "onAdVideoStart", "onAdError")) {
            creative.getClass().getMethod(event).invoke(creative);
        }
        // After onAdError the slot ends and the WebView leaves vastContainer.
        PlayerHost.waitFor("the end of the slot", () -> adWebView(host) == null);
        assertTrue(PlayerAdsTest.adEvents().contains("vp:impression"));
        PlayerHost.waitFor("the start pixel", () -> PlayerAdsTest.adEvents().contains("vp:start"));
        // The failed creative still gives way to the channel video.
        PlayerAdsTest.waitForMainVideo(host);
    }

    @Test
    public void mraidCreativeShowsInItsWebViewAndEnds() throws Exception {
        PlayerHost host = start("modern", "preroll", "/ads/vast/mraid?id=mr&dur=5");
        PlayerHost.waitFor("the MRAID creative", () -> adWebView(host) != null && host.called("onAdvertValvoroTVPlayer:true"));
        WebView web = adWebView(host);
        // The asset folder base URL lets the page's relative "mraid.js" resolve to the app asset,
        // which the next line opens to prove it exists.
        assertEquals("file:///android_asset/", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<script src=\"mraid.js\">"));
        host.activity.getAssets().open("mraid.js").close();

        // The page loads; after its time the creative asks to be closed.
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mraid://close"));
        PlayerAdsTest.waitForMainVideo(host);
        assertTrue(host.called("onAdvertValvoroTVPlayer:false"));
    }

    @Test
    public void mraidCreativeOfAClosedScreenIsFreed() {
        // A 30-second creative is still on screen when the screens are closed, so its WebView must
        // be destroyed rather than end on its own.
        PlayerHost host = start("modern", "preroll", "/ads/vast/mraid?id=mr&dur=30");
        PlayerHost.waitFor("the MRAID creative", () -> adWebView(host) != null && host.called("onAdvertValvoroTVPlayer:true"));
        WebView web = adWebView(host);
        PlayerHost.closeAll();
        PlayerHost.waitFor("its WebView destroyed", () -> shadowOf(web).wasDestroyCalled());
    }

    @Test
    public void postRollPlaysAtTheEndOfAnItem() {
        // The legacy engine with an empty pre-roll lets the channel start without an ad.
        PlayerHost host = start("legacy", "preroll", "/ads/vast/empty");
        PlayerAdsTest.waitForMainVideo(host);

        String base = "http://localhost:" + StubServer.port();
        // The new item, id 2, plays the replacement stream and carries one post-roll whose pixels
        // use id "post".
        host.appPlayer().setItem(new Item(2, "Запись", SourceInfo.createDifferentVideoSourceData(base + "/player/media/replacement.m3u8"),
                List.of(), List.of(new AdObject.Modern(base + "/ads/vast/video?id=post&dur=3")), List.of(), List.of()));
        PlayerHost.waitFor("the post-roll", () -> PlayerAdsTest.adEvents().contains("post:start"));
        // The post-roll plays after the item, and the player completes once it is done.
        PlayerHost.waitFor("its end", () -> host.appPlayer().getState() == VideoPlayer.State.PLAYBACK_COMPLETED);
        assertTrue(PlayerAdsTest.adEvents().contains("post:complete"));
    }
}
