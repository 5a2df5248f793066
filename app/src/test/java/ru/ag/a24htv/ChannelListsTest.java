/*
 * Drives the grid screens against the local replacement servers after signing in as the same user.
 * Most tests wait for a grid to hold an exact number of items, then tap a cell. They check the
 * started activity's short class name and id, which open() reads back from the intent. Screens
 * that must be paused and resumed are built with their own controller instead of through
 * AppHost.start.
 */
package ru.ag.a24htv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import ru.ag.a24htv.Data.User;

/**
 * The grids of channels, programs and videos: the favourites category, a program sub-filter, a
 * video genre and the two recommendation screens nothing in the app opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelListsTest {
    /**
     * Builds an intent for the screen with one int extra. Callers add further extras with
     * putExtra.
     */
    private static Intent intent(Class<? extends Activity> screen, String key, int id) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(key, id);
    }

    /**
     * Waits until the adapter exists and holds exactly count items. A grid that ends up with more
     * or fewer items times out after ten seconds.
     */
    private static void filled(GridView grid, int count) {
        AppHost.waitFor("a grid of " + count, () -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
    }

    /** Taps a cell and returns what the screen opened with which id. */
    private static String open(Activity screen, GridView grid, int position) {
        grid.performItemClick(null, position, 0);
        AppHost.waitFor("the next screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        // The id is taken from program_id, then video_id, then channel_id, and is -1 when none is
        // present.
        int id = next.getIntExtra("program_id", next.getIntExtra("video_id", next.getIntExtra("channel_id", -1)));
        // The regex drops everything up to the last dot of the class name, so a player for channel
        // 2 reads "PhoneChannelActivity 2".
        return next.getComponent().getShortClassName().replaceFirst(".*\\.", "") + " " + id;
    }

    /**
     * Counts the successful network replies logged under NETWORK SUCCESS whose message names the
     * recommended-channels path. Tests compare this count before and after a step.
     */
    private static long recommendedLoads() {
        return org.robolectric.shadows.ShadowLog.getLogsForTag("NETWORK SUCCESS").stream().filter(l -> l.msg.contains("/channels/recommended")).count();
    }

    @Test
    public void favouritesCategoryRemovesChannelsAndClosesWhenEmpty() {
        // Category -2 is opened, and its first cell must be channel 2, the user's only favourite.
        ChannelCategoryActivity favourites = ChannelPlayerTest.category(AppHost.signIn("1000001", "111111"), -2);
        assertEquals(2, ((ru.ag.a24htv.Data.Channel) favourites.channelsList.getAdapter().getItem(0)).id);
        // After the widget tap, an item click removes the channel instead of opening it. Removing
        // the last favourite finishes the screen.
        favourites.mSearchWidget.performClick();
        favourites.channelsList.performItemClick(null, 0, 0);
        AppHost.waitFor("the screen to close", favourites::isFinishing);
        assertNull(User.getChannel(2).favorite);
        assertEquals(0, User.favoriteChannels.size());
    }

    @Test
    public void favouritesEditModeEndsWhenTheScreenComesBack() {
        AppHost.signIn("1000001", "111111");
        // The screen is built directly so the test keeps the controller for pause and resume.
        ActivityController<ChannelCategoryActivity> controller =
                Robolectric.buildActivity(ChannelCategoryActivity.class, intent(ChannelCategoryActivity.class, "category_id", -2)).setup();
        ChannelCategoryActivity favourites = controller.get();
        filled(favourites.channelsList, 1);
        favourites.mSearchWidget.performClick();
        // The adapter in use while editing is kept, so the wait below can tell when resume
        // replaces it.
        Object editing = favourites.channelsList.getAdapter();
        controller.pause().resume();
        AppHost.waitFor("the reloaded favourites", () -> favourites.channelsList.getAdapter() != editing);
        // Once reloaded, a tap opens the channel again and the favourite count is still 1.
        assertEquals("PhoneChannelActivity 2", open(favourites, favourites.channelsList, 0));
        assertEquals(1, User.favoriteChannels.size());
    }

    @Test
    public void subfilterAndGenreGridsOpenTheirCards() {
        AppHost.signIn("1000001", "111111");
        SubfilterActivity shows = AppHost.start(intent(SubfilterActivity.class, "filter_id", 202).putExtra("filter_name", "Передачи"));
        filled(shows.programsList, 3);
        // Filter 202 yields three programs, and the second opens program 103.
        assertEquals("ProgramActivity 103", open(shows, shows.programsList, 1));

        GenreActivity films = AppHost.start(intent(GenreActivity.class, "genre_id", 301).putExtra("genre_name", "Фильмы").putExtra("template", "genres"));
        filled(films.videosList, 3);
        // Genre 301 yields three videos, and the second opens video 402.
        assertEquals("VODActivity 402", open(films, films.videosList, 1));
    }

    @Test
    public void recommendedChannelsAndWatchedPrograms() throws Exception {
        AppHost.signIn("1000001", "111111");
        // the main screen's feed asks for the same list once its filters arrive: that answer comes first
        AppHost.waitFor("the main feed's recommended channels", () -> recommendedLoads() > 0);
        ActivityController<RecommendedChannelsActivity> controller =
                Robolectric.buildActivity(RecommendedChannelsActivity.class, new Intent(RuntimeEnvironment.getApplication(), RecommendedChannelsActivity.class)).setup();
        RecommendedChannelsActivity channels = controller.get();
        filled(channels.channelsList, 7);
        assertEquals("PhoneChannelActivity 1", open(channels, channels.channelsList, 0));
        // The count is taken after the first load, so pause and resume must cause exactly one more
        // reply.
        long loads = recommendedLoads();
        controller.pause().resume();
        AppHost.waitFor("the reload", () -> recommendedLoads() == loads + 1);
        assertEquals(7, channels.channelsList.getAdapter().getCount());

        // Midnight today in the JVM's time zone, in epoch seconds. It forms part of the history
        // item's key.
        long start = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
        List<Object> done = new ArrayList<>();
        // Both reply callbacks record the result, so the wait ends on success or error alike.
        Api24htv.getInstance(channels).patchUserHistoryItem("3-" + start, new JSONObject().put("seconds", 600),
                (result, error) -> done.add(result), (result, error) -> done.add(result));
        AppHost.waitFor("the watched episode", () -> !done.isEmpty());
        RecommendedProgramsActivity watched = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), RecommendedProgramsActivity.class));
        // After the history write, the watched-programs screen must hold one program, which opens
        // program 103.
        filled(watched.programsList, 1);
        assertEquals("ProgramActivity 103", open(watched, watched.programsList, 0));
    }
}
