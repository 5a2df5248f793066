package ru.valvoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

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
    private final String engine;

    public PlayerAdsTest(String engine) {
        this.engine = engine;
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> engines() {
        return Arrays.asList(new Object[]{"modern"}, new Object[]{"legacy"});
    }

    private PlayerData serve(String slot, String... adUrls) {
        PlayerData data = PlayerHost.serve();
        data.config("1").addProperty("ads_engine", engine);
        JsonObject adlist = new JsonObject();
        JsonArray urls = new JsonArray();
        for (String url : adUrls) urls.add("{base}" + url);
        adlist.add(slot, urls);
        data.channel("1").add("adlist", adlist);
        PlayerHost.adsAllowed(data, "1", true);
        return data;
    }

    private static List<String> adEvents() {
        return AdServer.hits().stream().filter(h -> h.path().equals("/ads/pixel")).map(AdServer.Hit::event).toList();
    }

    @Test
    public void preRollPlaysBeforeTheChannel() {
        serve("preroll", "/ads/vast/video?id=pre&dur=6");
        PlayerHost host = PlayerHost.start(1);

        PlayerHost.waitFor("the pre-roll", () -> host.called("onAdvertValvoroTVPlayer:true"));
        assertEquals(VideoPlayer.State.ADVERT, host.appPlayer().getState());
        PlayerHost.waitFor("the channel after it", () -> host.appPlayer().getState() == VideoPlayer.State.STARTED);

        assertTrue(adEvents().containsAll(List.of("pre:impression", "pre:start", "pre:complete")));
        assertTrue(host.called("onAdvertValvoroTVPlayer:false"));
    }
}
