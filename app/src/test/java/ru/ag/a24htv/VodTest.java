/*
 * Tests of the video card VODActivity and its player VODPlayerActivity for user 1000001, run on
 * Robolectric against the stub server. The card helper signs in or reuses a main screen, waits for
 * packets and subscriptions, starts the card by video id and waits for its video. The tests
 * inspect the intents the card starts, whose "episode_id" and "position" extras pick what is
 * played and from where, and check watch history, favourites and refusals on the server. watch
 * moves playback forward by advancing the main looper in five-second steps.
 */
package ru.ag.a24htv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.User;
import ru.ag.stubs.StubServer;

/**
 * The video card and its player, from the main screen of user 1000001 (tariff
 * "Базовый": VOD source 1 = videos 401, 402, 404; not source 2 = videos 403, 405).
 */
@RunWith(RobolectricTestRunner.class)
public class VodTest {
    /** The card as the feed, search and genre screens open it: by video id. */
    private static VODActivity card(int videoId) {
        // Signs in anew and opens the card of this video from the new main screen.
        return card(Session.signIn("1000001", "111111", 0), videoId);
    }

    private static VODActivity card(MainActivity main, int videoId) {
        // The card is started only once Garbage.packets and User.subscriptions have content, so it
        // opens with both lists loaded.
        AppHost.waitFor("the packets and subscriptions", () -> !Garbage.packets.isEmpty() && !User.subscriptions.isEmpty());
        VODActivity card = AppHost.start(new Intent(main, VODActivity.class).putExtra("video_id", videoId));
        // The card loads its video after it starts; it is returned only when card.video is set.
        AppHost.waitFor("the card", () -> card.video != null);
        return card;
    }

    /** Plays {@code seconds} of the stream, five seconds at a time on the host's clock. */
    private static void watch(VODPlayerActivity player, int seconds) {
        // The looper is advanced 100 ms per check until the player exists and reports STATE_READY.
        AppHost.waitFor("the stream", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return player.player != null && player.player.getPlaybackState() == Player.STATE_READY;
        });
        // The target is counted from the current position, so 65 seconds from position 0 gives
        // 65000 ms; the long multiplication keeps large values from overflowing int.
        long end = player.player.getCurrentPosition() + seconds * 1000L;
        // Each round advances the clock five seconds and waits until the position has moved at
        // least 5000 ms, so 65 seconds from 0 takes at most 13 rounds and may end a little past
        // the target.
        while (player.player.getCurrentPosition() < end) {
            long next = player.player.getCurrentPosition() + 5000;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            AppHost.waitFor("five seconds played", () -> player.player.getCurrentPosition() >= next);
        }
    }

    @Test
    public void seriesPlaysAndTheCardOffersToResume() {
        VODActivity card = card(404);
        // The card's text must show the series title, its rating, the season and both episodes.
        String shown = AppHost.describe(card);
        assertTrue(shown, shown.contains("Весёлые истории") && shown.contains("7.4") && shown.contains("Сезон 1")
                && shown.contains("1 серия") && shown.contains("2 серия"));

        // Nothing watched yet: the first episode plays from the start without asking.
        Session.tap(card.findViewById(R.id.playVodCoverImg));
        // peekNextStartedActivity leaves the intent queued, so AppHost.next can still open the
        // player it names.
        Intent play = shadowOf(card).peekNextStartedActivity();
        assertEquals(4041, play.getIntExtra("episode_id", 0));
        // A default of -1 tells an absent extra apart from a real start at 0.
        assertEquals(0, play.getIntExtra("position", -1));
        VODPlayerActivity player = AppHost.next(card);
        assertEquals("Воздушный шар 0+", ((TextView) player.findViewById(R.id.title)).getText().toString());
        watch(player, 65);
        AppHost.back(player, card);
        // Leaving the player sets Garbage.reload_video_rec.
        assertTrue(Garbage.reload_video_rec);

        // The player reported the position every minute and on leaving; the server kept it, so the
        // card now asks: resume, from the start, cancel.
        AppHost.waitFor("the history", () -> card.video.seasons.get(0).episodes.get(0).history_pos >= 50);
        Session.tap(card.findViewById(R.id.playVodCoverImg));
        AlertDialog choice = (AlertDialog) Session.dialog();
        // With history present, the tap shows a three-item choice instead of playing; item 0
        // resumes at the stored position.
        assertEquals(3, choice.getListView().getCount());
        shadowOf(choice.getListView()).performItemClick(0);
        play = shadowOf(card).peekNextStartedActivity();
        assertEquals(4041, play.getIntExtra("episode_id", 0));
        assertEquals(card.video.seasons.get(0).episodes.get(0).history_pos, play.getIntExtra("position", 0));
    }

    @Test
    public void episodeSeenPastNinetyFivePercentIsMarkedAndPlaysWithoutAsking() throws Exception {
        MainActivity main = Session.signIn("1000001", "111111", 0);
        // Replies to the history write are ignored; the server itself is polled to see it stored.
        APICallback none = new APICallback() {
            @Override
            public void callback(Object data, Object extra) {
            }
        };
        // 590 of the first episode's 600 seconds were watched on another device.
        Api24htv.getInstance(main).patchUserHistoryItem("v404-4041", new JSONObject().put("seconds", 590), none, none);
        AppHost.waitFor("the position on the server", () -> Session.server("/users/self/history/v404-4041").contains("\"seconds\":590"));
        // The card is opened from the same main screen, so the sign-in is not repeated.
        VODActivity card = card(main, 404);
        RecyclerView episodes = card.findViewById(R.id.episodesList);
        // Only the first episode carries the viewed mark; the second, never watched, does not.
        assertEquals(View.VISIBLE, episodes.getChildAt(0).findViewById(R.id.viewed).getVisibility());
        assertEquals(View.GONE, episodes.getChildAt(1).findViewById(R.id.viewed).getVisibility());

        Session.tap(episodes.getChildAt(1).findViewById(R.id.channelContainer));
        // getNextStartedActivity removes the intent from the queue, so the next check sees the
        // intent from the cover tap.
        Intent play = shadowOf(card).getNextStartedActivity();
        assertEquals(4042, play.getIntExtra("episode_id", 0));
        assertEquals(0, play.getIntExtra("position", -1));

        Session.tap(card.findViewById(R.id.playVodCoverImg));
        play = shadowOf(card).getNextStartedActivity();
        assertEquals(4041, play.getIntExtra("episode_id", 0));
        // The cover starts the watched episode at 590 seconds straight away.
        assertEquals(590, play.getIntExtra("position", -1));
    }

    @Test
    public void moviePlaysAndReportsItsPosition() {
        VODActivity card = card(401);
        Session.tap(card.findViewById(R.id.playVodCoverImg));
        // A movie is started with episode_id -2 instead of an episode's id.
        assertEquals(-2, shadowOf(card).peekNextStartedActivity().getIntExtra("episode_id", 0));
        VODPlayerActivity player = AppHost.next(card);
        watch(player, 20);
        AppHost.back(player, card);
        // The pattern accepts a stored position whose first two digits are 20 to 99, so 23 or 35
        // pass while 19 or 5 fail.
        AppHost.waitFor("the position on the server", () -> Session.server("/users/self/history/v401").matches(".*\"seconds\":(2\\d|[3-9]\\d).*"));
    }

    @Test
    public void videoOutsideTheTariffStaysBehindThePaywall() {
        // Video 403 is from a source outside the tariff: tapping play starts nothing and shows the
        // offer instead.
        VODActivity card = card(403);
        Session.tap(card.findViewById(R.id.playVodCoverImg));
        assertNull(shadowOf(card).peekNextStartedActivity());
        assertEquals(View.VISIBLE, card.findViewById(R.id.dialog_to_profile).getVisibility());
        String offer = AppHost.describe(card);
        // The offer names the source and the tariff and add-on that include it.
        assertTrue(offer, offer.contains("Кинотека") && offer.contains("Расширенный") && offer.contains("Кино+"));

        // An episode started anyway (as an old intent would) gets no stream from the server.
        VODPlayerActivity player = AppHost.start(new Intent(card, VODPlayerActivity.class)
                .putExtra("video_id", 403).putExtra("episode_id", 4031).putExtra("video_name", "Начало"));
        // The server refuses the stream with a subscription message, and no player is created.
        String refusal = Session.message();
        assertTrue(refusal, refusal.startsWith("Фильм доступен по подписке"));
        assertNull(player.player);
    }

    @Test
    public void cardOfAMissingVideoCloses() {
        MainActivity main = Session.signIn("1000001", "111111", 0);
        // Video 999 does not exist on the server, and the card closes itself.
        VODActivity card = AppHost.start(new Intent(main, VODActivity.class).putExtra("video_id", 999));
        AppHost.waitFor("the card to close", card::isFinishing);
    }

    @Test
    public void playerLeftBeforeTheStreamArrivesStartsNoPlayer() {
        VODActivity card = card(401);
        VODPlayerActivity player;
        // The server answers only once the player has been left.
        synchronized (StubServer.tvApi()) {
            Session.tap(card.findViewById(R.id.playVodCoverImg));
            player = AppHost.next(card);
            AppHost.back(player, card);
        }
        // A non-empty src shows the late reply was processed; the player must still not have been
        // created.
        AppHost.waitFor("the stream reply", () -> !player.src.isEmpty());
        assertNull(player.player);
    }

    @Test
    public void starAddsAndRemovesTheFavourite() {
        // The view with id search acts as the favourite star on this card.
        VODActivity card = card(402);
        Session.tap(card.findViewById(R.id.search));
        AppHost.waitFor("the favourite on the server", () -> Session.server("/users/self/favorites").contains("\"id\":402"));
        // The second tap waits for the local favourites to reload, so the card sees the video as a
        // favourite and the tap removes it.
        AppHost.waitFor("the favourites reloaded", () -> !User.isInFav(card.video).isEmpty());
        Session.tap(card.findViewById(R.id.search));
        AppHost.waitFor("the favourite removed", () -> !Session.server("/users/self/favorites").contains("\"id\":402"));
    }
}
