/*
 * Robolectric tests of ProgramActivity on a tablet-sized configuration (sw600dp). card() opens a
 * program by id and waits for its episode list, and tapEpisode maps a start time to a row by
 * scanning the program's schedule. The first test stores a watched position through Api24htv,
 * stars the program, taps yesterday's episode and then runs the ChannelActivity the card starts,
 * checking the resume time, the archive stream and the flag set on pause. The other tests check
 * that an episode without archive shows a toast, that one outside the tariff shows a packet offer,
 * and that the star does nothing when the program failed to load.
 */
package ru.ag.a24htv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.google.android.exoplayer2.Player;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import ru.ag.a24htv.Data.Garbage;

/**
 * The program card on a tablet: its episodes open the channel player (ChannelActivity) at the
 * episode or where the user stopped, behind the archive and packet gates; the favourites star.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp")
public class ProgramTest {
    private static ProgramActivity card(int id) {
        ProgramActivity card = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), ProgramActivity.class).putExtra("program_id", id));
        // The episodes load asynchronously, and tapEpisode needs their rows laid out.
        AppHost.waitFor("the episodes", () -> card.episodesList.getChildCount() > 0);
        return card;
    }

    /** Taps the episode that starts at a time, or the first one that has started when start is 0. */
    private static void tapEpisode(ProgramActivity card, long start) {
        // Index i is used both in program.schedule and in episodesList, so the row children must
        // follow the schedule's order.
        int i = 0;
        // When start is 0, the loop skips entries that began less than 86400 s ago or have not
        // begun. With now = 1,000,000 s it stops at the first timestamp ≤ 913,600. Otherwise it
        // stops at the exact timestamp.
        while (start == 0 ? card.program.schedule.get(i).timestamp > System.currentTimeMillis() / 1000 - 86400
                : card.program.schedule.get(i).timestamp != start) i++;
        card.episodesList.getChildAt(i).performClick();
    }

    @Test
    public void episodeResumesInTheTabletPlayer() throws Exception {
        AppHost.signIn("1000001", "111111");
        // Epoch seconds of the start of yesterday in the device's zone; the test expects an
        // episode of program 101 to start exactly then.
        long yesterday = LocalDate.now().minusDays(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        List<Object> done = new ArrayList<>();
        Api24htv.getInstance(RuntimeEnvironment.getApplication()).patchUserHistoryItem("1-" + yesterday, new JSONObject().put("seconds", 300),
                (result, error) -> done.add(result), (result, error) -> done.add(result));
        AppHost.waitFor("the watched episode", () -> !done.isEmpty());

        ProgramActivity card = card(101);
        assertEquals("Утренний эфир", card.title.getText().toString());
        card.addToFav.performClick();
        // The star's label switches to remove_from_fav once the server has accepted the favourite.
        AppHost.waitFor("the program in favourites", () -> card.addToFavText.getText().toString().equals(card.getString(R.string.remove_from_fav)));

        tapEpisode(card, yesterday);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the choice dialog resumes where the user stopped.
        choice.getListView().performItemClick(null, 0, 0);
        Intent intent = shadowOf(card).getNextStartedActivity();
        assertEquals(ChannelActivity.class.getName(), intent.getComponent().getClassName());
        // Resuming adds the 300 stored seconds to the episode start, e.g. 1,000,000 + 300 =
        // 1,000,300.
        assertEquals(yesterday + 300, intent.getIntExtra("timestamp", 0));

        // The player is built from the captured intent and taken through setup.
        ActivityController<ChannelActivity> controller = Robolectric.buildActivity(ChannelActivity.class, intent).setup();
        ChannelActivity player = controller.get();
        ChannelPlayerTest.play("the archive stream", () -> player.livePlayer != null && player.livePlayer.getPlaybackState() == Player.STATE_READY);
        // The archive URL starts 10 s before the resume point, e.g. 1,000,300 − 10 = 1,000,290,
        // expressed here as start + 290.
        assertTrue(player.livePlayer.getCurrentMediaItem().playbackProperties.uri.toString().contains("/archive/" + (yesterday + 290) + ".m3u8"));
        assertEquals("Первый тестовый", player.mTitleTextView.getText().toString());
        controller.pause();
        // Pausing the player sets Garbage.returnedFromPlayer.
        assertTrue(Garbage.returnedFromPlayer);
    }

    @Test
    public void episodesWithoutArchiveOrOutsideTheTariffStayClosed() {
        AppHost.signIn("1000001", "111111");
        ProgramActivity music = card(107);
        tapEpisode(music, 0);
        // An episode of program 107 only raises the archive_disabled toast.
        assertEquals(music.getString(R.string.archive_disabled), ShadowToast.getTextOfLatestToast());

        ProgramActivity film = card(104);
        tapEpisode(film, 0);
        // Program 104's episode opens the in-card packet offer instead of a player.
        AppHost.waitFor("the packet offer", () -> film.dialog_to_profile.getVisibility() == View.VISIBLE);
        String offer = AppHost.describe(film);
        assertTrue(offer, offer.contains("Кино+") && offer.contains("Расширенный"));
        // No activity has been started for the gated episode.
        assertEquals(null, shadowOf(film).getNextStartedActivity());
    }

    @Test
    public void starOfAProgramThatFailedToLoadDoesNothing() {
        AppHost.signIn("1000001", "111111");
        ProgramActivity card = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), ProgramActivity.class).putExtra("program_id", 999));
        // Program 999 is refused by the server, and the test waits for the error body in the ERROR
        // log.
        AppHost.waitFor("the refusal", () -> ShadowLog.getLogsForTag("ERROR").stream().anyMatch(l -> l.msg.startsWith("{\"error\"")));
        card.addToFav.performClick();
        AppHost.idle();
        // After the refusal, a tap on the star leaves its label at add_to_fav.
        assertEquals(card.getString(R.string.add_to_fav), card.addToFavText.getText().toString());
    }
}
