/*
 * Tests the channel player opened from a category grid or straight from an intent, against the
 * local replacement servers. category() reaches a grid the way a user does. play() waits while
 * advancing the main looper's clock, which the player's timed work needs, unlike waitFor. The
 * tests check the stream URI the player loads, the favourite toggle, the metric and stat hits the
 * servers record, and seeking in the archive. They also check the blackout clip after a minute and
 * the time kept across a recreate. Players are built with their own controller so each test can
 * pause or recreate them.
 */
package ru.ag.a24htv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.android.exoplayer2.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;


import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.User;
import ru.ag.stubs.StubServer;

/**
 * The live and archive player (PhoneChannelActivity on phones) opened from a channel list, and the
 * paywall in front of it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelPlayerTest {
    /** The category's grid, opened from its label on the live TV page as a user does. */
    static ChannelCategoryActivity category(MainActivity main, int id) {
        // Item 1 of the main screen is the page whose list shows the channel categories.
        main.selectItem(1);
        // The category must be loaded before the scan below, which assumes it is present.
        AppHost.waitFor("the categories", () -> Garbage.chanCats != null && Garbage.chanCats.stream().anyMatch(c -> c.id == id));
        android.widget.ListView rows = main.findViewById(R.id.channelsList);
        int position = 0;
        while (Garbage.chanCats.get(position).id != id) position++;
        // A fresh row view is taken from the adapter and its label is clicked, which starts the
        // category screen.
        rows.getAdapter().getView(position, null, rows).findViewById(R.id.categoryLabel).performClick();
        ChannelCategoryActivity screen = AppHost.next(main);
        AppHost.waitFor("the channel grid", () -> screen.channelsList.getAdapter() != null && screen.channelsList.getAdapter().getCount() > 0);
        return screen;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> player(Activity from) {
        // This takes, and so consumes, the intent the screen started last. The activity is then
        // built with setup so the test holds its controller.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits as waitFor does while the clock runs on, so the player's own thread gets its turns. */
    static void play(String what, java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        // The condition is checked first, so an already true condition returns without running the
        // looper.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            // Each turn moves the main looper's clock forward 50 ms, so delayed tasks posted by
            // the player come due.
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void channelFromCategoryPlaysLiveAndReportsWatching() {
        ChannelCategoryActivity grid = category(AppHost.signIn("1000001", "111111"), 1);
        grid.channelsList.performItemClick(null, 0, 0);
        ActivityController<PhoneChannelActivity> controller = player(grid);
        PhoneChannelActivity player = controller.get();
        play("the live stream", () -> player.livePlayer != null && player.livePlayer.getPlaybackState() == Player.STATE_READY);
        System.out.println(AppHost.describe(player));
        assertTrue(player.livePlayer.getCurrentMediaItem().playbackProperties.uri.toString().contains("/media/ch/1/live.m3u8"));
        assertTrue(player.epgLayout.getAdapter().getCount() > 0);
        // The day strip must hold nine items.
        assertEquals(7 + 2, player.scheduleDays.getAdapter().getItemCount());
        assertEquals(View.GONE, player.mediaRouteButton.getVisibility());
        assertEquals(View.GONE, player.soundSettings.getVisibility());
        player.mSearchWidget.performClick();
        // The tap adds the channel to favourites, and the widget's drawable changes to star_2.
        AppHost.waitFor("the channel in favourites", () -> shadowOf(player.mSearchWidget.getDrawable()).getCreatedFromResId() == R.drawable.star_2);
        assertTrue(User.getChannel(1).favorite != null);
        AppHost.waitFor("the start metric", () -> StubServer.tvApi().metricsHits().stream().anyMatch(h -> h.category().equals("playback") && "1".equals(h.params().get("cn")) && "1".equals(h.params().get("st"))));

        // The clock is pushed 61 seconds forward, so the one-minute watching stat comes due and
        // reports "ch1". Pausing then sends a second stat.
        ShadowLooper.idleMainLooper(61, java.util.concurrent.TimeUnit.SECONDS);
        AppHost.waitFor("the minute's stat", () -> StubServer.tvApi().statHits().size() == 1);
        assertEquals("ch1", StubServer.tvApi().statHits().get(0).content());
        controller.pause();
        AppHost.waitFor("the stat on pause", () -> StubServer.tvApi().statHits().size() == 2);
        assertTrue(Garbage.reload_channel_rec);
    }

    @Test
    public void channelOutsideTheTariffOffersItsPackets() {
        ChannelCategoryActivity grid = category(AppHost.signIn("1000001", "111111"), 2);
        grid.channelsList.performItemClick(null, 0, 0);
        // A channel outside the tariff shows the packet offer inside the grid screen and starts no
        // activity, as the null check below confirms.
        AppHost.waitFor("the packet offer", () -> grid.dialog_to_profile.getVisibility() == View.VISIBLE);
        String offer = AppHost.describe(grid);
        assertTrue(offer, offer.contains("Кино HD") && offer.contains("Кино+") && offer.contains("Расширенный"));
        assertEquals(null, shadowOf(grid).getNextStartedActivity());
    }

    /** Picks yesterday in the player's day strip and waits for its schedule. */
    private static void openYesterday(PhoneChannelActivity player) {
        // Scrolling to position 6 first makes its view holder exist before it is clicked.
        player.scheduleDays.scrollToPosition(6);
        play("yesterday in the day strip", () -> player.scheduleDays.findViewHolderForAdapterPosition(6) != null);
        player.scheduleDays.findViewHolderForAdapterPosition(6).itemView.performClick();
        // Both conditions are needed. The schedule may still hold the previous day until its first
        // episode carries day 6's timestamp.
        play("yesterday's schedule", () -> player.epgLayout.getCount() > 1 && player.schedules_episodes_list.get(0).timestamp == player.days.get(6).timestamp);
    }

    /** An episode of yesterday from the schedule, seeking, and the blackout over catch-up the rights forbid. */
    @Test
    public void archiveEpisodeSeeksAndBlacksOutRestrictedCatchup() throws Exception {
        AppHost.signIn("1000001", "111111");
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PhoneChannelActivity.class);
        intent.putExtra("channel_id", 1);
        intent.putExtra("timestamp", 0);
        ActivityController<PhoneChannelActivity> controller = Robolectric.buildActivity(PhoneChannelActivity.class, intent).setup();
        PhoneChannelActivity player = controller.get();
        play("the live stream", () -> player.livePlayer != null && player.livePlayer.getPlaybackState() == Player.STATE_READY);

        openYesterday(player);
        int row = 0;
        while (player.schedules_episodes_list.get(row).program_id != 108) row++;
        int start = player.schedules_episodes_list.get(row).timestamp;
        player.epgLayout.performItemClick(null, row, 0);
        // Playing an episode loads an archive URI built from its start minus 10. For an episode
        // starting at 1000, that is /archive/990.m3u8.
        play("the archive stream", () -> player.livePlayer.getCurrentMediaItem().playbackProperties.uri.toString().contains("/archive/" + (start - 10) + ".m3u8"));

        long t = android.os.SystemClock.uptimeMillis();
        // Two taps 100 ms apart, each 50 ms long, on the right catch-up area. They must move the
        // current time 10 seconds on and label the area "+10".
        for (int i = 0; i < 2; i++) {
            player.catchRight.dispatchTouchEvent(android.view.MotionEvent.obtain(t + 100 * i, t + 100 * i, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
            player.catchRight.dispatchTouchEvent(android.view.MotionEvent.obtain(t + 100 * i, t + 100 * i + 50, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        }
        int seekTo = User.current_timestamp;
        assertTrue(player.catchRightText.getText().toString().startsWith("+10"));
        // After the seek, the URI is built from the new time minus 11. A start of 1000 gives a
        // seekTo of 1010 and /archive/999.m3u8.
        play("the stream 10 s on", () -> player.livePlayer.getCurrentMediaItem().playbackProperties.uri.toString().contains("/archive/" + (seekTo - 11) + ".m3u8"));
        assertEquals(start + 10, seekTo);

        // After another 61 seconds of clock, the player switches to the blackout clip.
        ShadowLooper.idleMainLooper(61, java.util.concurrent.TimeUnit.SECONDS);
        play("the blackout clip", () -> player.livePlayer.getCurrentMediaItem().playbackProperties.uri.toString().endsWith("/media/blackout.aac"));
        controller.pause();
    }

    @Test
    public void recreatedArchivePlayerKeepsItsPlaceInTime() {
        AppHost.signIn("1000001", "111111");
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PhoneChannelActivity.class).putExtra("channel_id", 1);
        ActivityController<PhoneChannelActivity> controller = Robolectric.buildActivity(PhoneChannelActivity.class, intent).setup();
        PhoneChannelActivity player = controller.get();
        play("the live stream", () -> player.livePlayer != null && player.livePlayer.getPlaybackState() == Player.STATE_READY);
        openYesterday(player);
        // The second row of yesterday's schedule is played.
        int start = player.schedules_episodes_list.get(1).timestamp;
        player.epgLayout.performItemClick(null, 1, 0);
        // The wait also needs current_timestamp past the start, so the recreate below happens
        // while the episode is really playing.
        play("the episode playing", () -> player.livePlayer.getCurrentMediaItem().playbackProperties.uri.toString().contains("/archive/" + (start - 10) + ".m3u8")
                && player.current_episode.timestamp == start && User.current_timestamp > start);

        // After pause and recreate, the current time must stay within the episode's first minute
        // rather than fall back to live.
        controller.pause().recreate();
        assertTrue("playing from " + User.current_timestamp, User.current_timestamp >= start && User.current_timestamp < start + 60);
        controller.pause();
    }
}
