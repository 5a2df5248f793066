package ru.welsavia.channelone.tv1player;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.ui.PlayerView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import ru.ag.a24htv.Api24htv;
import ru.ag.a24htv.AppHost;
import ru.ag.a24htv.ChannelValvoroActivity;
import ru.ag.a24htv.Data.User;
import ru.ag.stubs.ads.AdServer;
import ru.ag.stubs.player.PlayerApi;
import ru.ag.stubs.player.PlayerData;
import ru.welsavia.channelone.tv1player.player.ValvoroTVPlayerFragment;
import ru.welsavia.channelone.tv1player.player.ValvoroTVPlayerListener;
import ru.welsavia.channelone.tv1player.player.ValvoroTvPlayerApi;

/**
 * Plays the host for the player tests: the subscriber signs in through the app's API, then the
 * showcase channel screen is started with the channel extras as the host starts an activity. The
 * player's listener (the app's) is wrapped so the calls it gets are recorded. Time runs on the
 * main looper's clock while the servers answer on their own threads.
 */
public final class PlayerHost {
    private static final List<ActivityController<?>> STARTED = new ArrayList<>();
    private static boolean showVideo;
    private static Object surfaced;
    public final ChannelValvoroActivity activity;
    /** The listener calls the app got, as "method" or "method:first argument". */
    public final List<String> calls = new ArrayList<>();
    public ValvoroTVPlayerFragment fragment;

    private PlayerHost(ChannelValvoroActivity activity) {
        this.activity = activity;
    }

    /**
     * The local servers as seeded, the app's API pointed at them as AppHost does, and the
     * channel's settings open for the test to change.
     */
    public static PlayerData serve() {
        AppHost.serve();
        PlayerApi.reset();
        AdServer.reset();
        return PlayerApi.data();
    }

    /** Lets every programme of the channel's schedule allow adverts, or forbid them. */
    public static void adsAllowed(PlayerData data, String channel, boolean allowed) {
        data.channel(channel).getAsJsonArray("programmes")
                .forEach(p -> p.getAsJsonObject().addProperty("ads", allowed));
    }

    /**
     * Once the player exists, gives it a surface to show video on and the device an H.264
     * decoder (it passes the data through, as Robolectric's codecs do), so video tracks the
     * player selects from then on play.
     */
    public static void decodeVideoOnASurface() {
        showVideo = true;
    }

    private static void giveSurfaceAndDecoder(SimpleExoPlayer player) {
        player.setVideoSurface(new Surface(new SurfaceTexture(1)));
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, "video/avc");
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel51;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setIsEncoder(false).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build())
                .build());
        ShadowMediaCodec.addDecoder("test.avc.decoder", new ShadowMediaCodec.CodecConfig(10_000, 10_000, (in, out) -> out.put(in)));
        MediaCodecUtil.clearDecoderInfoCache();
    }

    /** Signs the seeded subscriber in and starts the channel's screen. */
    public static PlayerHost start(int channelId) {
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelValvoroActivity.class)
                .putExtra("channel_id", channelId).putExtra("timestamp", 0);
        ActivityController<ChannelValvoroActivity> controller = Robolectric.buildActivity(ChannelValvoroActivity.class, intent);
        PlayerHost host = new PlayerHost(controller.get());
        host.activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(@NonNull FragmentManager fm, @NonNull Fragment f, android.os.Bundle state) {
                if (f instanceof ValvoroTVPlayerFragment) host.record((ValvoroTVPlayerFragment) f);
            }
        }, false);
        controller.setup();
        STARTED.add(controller);
        return host;
    }

    /** Closes the screens the test started, which releases their players. */
    public static void closeAll() {
        if (showVideo) MediaCodecUtil.clearDecoderInfoCache();
        showVideo = false;
        surfaced = null;
        STARTED.forEach(c -> c.pause().stop().destroy());
        STARTED.clear();
    }

    private static void signIn() {
        Api24htv api = Api24htv.getInstance(RuntimeEnvironment.getApplication());
        boolean[] done = {false};
        api.login("1000001", "111111", (data, error) -> {
            try {
                User.access_token = new JSONObject(data.toString()).getString("access_token");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            // As the main screen does before it asks for the channels.
            User.channels = new ArrayList<>();
            User.loadChannels(RuntimeEnvironment.getApplication(), (d, e) -> done[0] = true);
        }, (data, error) -> {
            throw new AssertionError("sign-in refused: " + data);
        });
        AppHost.waitFor("the channel list", () -> done[0]);
    }

    private void record(ValvoroTVPlayerFragment f) {
        fragment = f;
        ValvoroTVPlayerListener app = field(f, "mValvoroTVPlayerListener");
        f.setValvoroTVPlayerListener((ValvoroTVPlayerListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ValvoroTVPlayerListener.class}, (proxy, method, args) -> {
                    calls.add(method.getName() + (args == null ? "" : ":" + args[0]));
                    return method.invoke(app, args);
                }));
    }

    /** The player handle the app keeps from onInitValvoroTVPlayer. */
    public ValvoroTvPlayerApi appPlayer() {
        return field(activity, "valvoroTVPlayer");
    }

    public boolean called(String call) {
        return calls.contains(call);
    }

    /** Runs the clock for the given milliseconds, letting the servers' answers arrive on the way. */
    public static void run(long millis) {
        for (long t = 0; t < millis; t += 100) step();
    }

    /** Runs the clock until the condition holds, for at most a minute of player time. */
    public static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 600; i++) {
            if (condition.getAsBoolean()) return;
            step();
        }
        throw new AssertionError("timed out waiting for " + what + "; player requests: "
                + PlayerApi.data().hits("/").stream().map(h -> h.path()).toList() + "; ad requests: "
                + AdServer.hits().stream().map(h -> h.path() + h.query()).toList());
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        if (showVideo) {
            for (ActivityController<?> c : STARTED) {
                PlayerView view = c.get().findViewById(R.id.player_view);
                if (view != null && view.getPlayer() != null && surfaced == null) {
                    surfaced = view.getPlayer();
                    giveSurfaceAndDecoder((SimpleExoPlayer) surfaced);
                }
            }
        }
        try {
            Thread.sleep(3);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The recorded requests to the player's servers whose path starts with the prefix. */
    public static List<String> hits(String pathPrefix) {
        return PlayerApi.data().hits(pathPrefix).stream().map(h -> h.path()).toList();
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object target, String name) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(target);
            } catch (NoSuchFieldException e) {
                // declared further up
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name + " in " + Arrays.toString(new Object[]{target}));
    }
}
