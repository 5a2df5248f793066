package ru.ag.a24htv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import ru.ag.a24htv.AuthorizationActivities.AuthorizationActivity;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.MainFragments.LivesFragment;
import ru.ag.a24htv.MainFragments.MovieFragment;
import ru.ag.a24htv.MainFragments.RecomendationsFragment;
import ru.ag.a24htv.MainFragments.ShowsFragment;
import ru.ag.a24htv.MainFragments.VODSFilmsListFragment;
import ru.ag.a24htv.MainFragments.VODSubfilterFragment;
import ru.ag.a24htv.MainFragments.VideosFragment;

/**
 * The main screen's jobs as a phone user reaches them: login and profile choice through the app's
 * own screens, then the drawer, the recommendations feed, promo banners, live TV, program and
 * video sections and server messages, against the local TV API replacement server; the tablet's
 * promo list; the greenpoint build's no-money screen. The screen is a tall phone's, so every row
 * of a list is laid out at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MainScreenTest {
    private static final APICallback IGNORE = (data, extra) -> { };
    private static final List<String> answered = new CopyOnWriteArrayList<>();
    private static RequestQueue listened;

    /**
     * The greenpoint build (the flavour comes from the package name), started again on a phone
     * where user 2000002, who has no subscription, had logged in and chosen a profile: the device,
     * token, login and profile are stored as the app stores them.
     */
    public static class GreenpointApp extends Application24htv {
        @Override
        public String getPackageName() {
            return "ru.ag.zelenaya24htv";
        }

        @Override
        public void onCreate() {
            AppHost.serve();
            try {
                // The build is installed under its package name, with the app's manifest data.
                ApplicationInfo info = new ApplicationInfo(getPackageManager().getApplicationInfo(getBaseContext().getPackageName(), PackageManager.GET_META_DATA));
                PackageInfo build = new PackageInfo();
                build.packageName = info.packageName = getPackageName();
                build.applicationInfo = info;
                shadowOf(getPackageManager()).installPackage(build);

                String token = post("/auth/login", "{\"login\":\"2000002\",\"password\":\"222222\"}").getString("access_token");
                String device = post("/users/self/devices?access_token=" + token, "{\"serial\":\"gp-1\",\"device_type\":\"phone\"}").getString("id");
                getSharedPreferences(User.PREFS_NAME, 0).edit().putString("token", token).putString("deviceId", device)
                        .putString("login", "2000002").putString("profileId", "21").commit();
            } catch (IOException | JSONException | PackageManager.NameNotFoundException e) {
                throw new AssertionError(e);
            }
            User.access_token = ""; // a new process holds no session in memory
            super.onCreate();
        }

        private static JSONObject post(String path, String body) throws IOException, JSONException {
            HttpURLConnection call = (HttpURLConnection) new URL("http://localhost:" + AppHost.PORT + "/v2" + path).openConnection();
            call.setRequestMethod("POST");
            call.setDoOutput(true);
            call.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            try (InputStream in = call.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
    }

    /** Logs in as user 1000001 through the app's screens and picks the first profile ("Взрослый"). */
    static MainActivity openMain() {
        MainActivity main = Session.signIn("1000001", "111111", 0);
        settle("the sections", () -> main.mDrawerList.getAdapter().getCount() == 6);
        return main;
    }

    /** Runs the main looper, its clock moving so layout passes run too, until the condition holds. */
    static void settle(String what, BooleanSupplier condition) {
        AppHost.waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /** The next screen an activity started, once it has started one. */
    static Intent started(Activity from) {
        settle("a screen started by " + from.getClass().getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    static void assertOpened(Activity from, Class<?> screen, String extra, int value) {
        Intent intent = started(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(value, intent.getIntExtra(extra, Integer.MIN_VALUE));
    }

    /** How many requests of the app have been answered so far (the count to wait from). */
    static int mark(Activity screen) {
        RequestQueue queue = Api24htv.getInstance(screen).queue;
        if (queue != listened) {
            queue.addRequestFinishedListener(request -> answered.add(request.getUrl()));
            listened = queue;
        }
        return answered.size();
    }

    /** Waits until a request whose URL contains the text is answered after the mark. */
    static void awaitAnswer(int mark, String url) {
        settle("the answer to " + url, () -> answered.subList(mark, answered.size()).stream().anyMatch(u -> u.contains(url)));
    }

    static void open(MainActivity main, int position) {
        main.mDrawerList.getWrappedList().performItemClick(null, position, 0);
        AppHost.idle();
    }

    static Fragment page(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static int items(View row, int listId) {
        RecyclerView list = row.findViewById(listId);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The text of one view in each child of a list, e.g. the titles of its rows. */
    static List<String> texts(ViewGroup list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(text(list.getChildAt(i), id));
        return out;
    }

    /** Shows a page of a promo pager and taps the banner on it. */
    static void tap(ViewPager pager, int page) {
        pager.setCurrentItem(page, false);
        settle("promo page " + page, () -> shownPage(pager) != null);
        shownPage(pager).performClick();
        AppHost.idle();
    }

    static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View banner = pager.getChildAt(i);
            if (banner.getWidth() > 0 && banner.getLeft() - pager.getPaddingLeft() == pager.getScrollX()) return banner;
        }
        return null;
    }

    @Test
    public void drawerOpensEachSectionAndBackLeadsToTheFeed() {
        MainActivity main = openMain();
        assertEquals("Взрослый", text(main, R.id.current_profile_name));
        List<String> titles = Arrays.asList("Рекомендации", "ТВ Эфир", "Сериалы и фильмы", "Передачи", "Фильмы", "Каталог");
        settle("the drawer rows", () -> main.mDrawerList.getWrappedList().getChildCount() == 6);
        assertEquals(titles, texts(main.mDrawerList.getWrappedList(), R.id.title));

        // Program filters open a list (no sub-filters) or rows of sub-filters; video filters open
        // genre rows, or pages of sub-filters for the "subfilter" template.
        List<Class<?>> pages = Arrays.asList(RecomendationsFragment.class, LivesFragment.class, ShowsFragment.class,
                MovieFragment.class, VideosFragment.class, VODSubfilterFragment.class);
        for (int i = titles.size() - 1; i >= 0; i--) {
            open(main, i);
            assertEquals(pages.get(i), page(main).getClass());
            assertEquals(i == 0 ? main.getString(R.string.app_name) : titles.get(i), main.mTitleTextView.getText().toString());
        }

        // Back leads from a section to the feed; there a second back at once leaves with result 0.
        open(main, 3);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        AppHost.idle();
        assertEquals(RecomendationsFragment.class, page(main).getClass());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
        assertEquals(0, shadowOf(main).getResultCode());
    }

    @Test
    public void recommendationsShowTheFeedRowsAndRefreshAfterPlayback() throws JSONException {
        MainActivity main = openMain();
        ListView feed = main.findViewById(R.id.scrollView);
        settle("the feed", () -> feed.getChildCount() == 8 && items(feed.getChildAt(2), R.id.itemsList) == 7);

        // Promo pagers loop: every promo plus a copy of the last before and of the first after.
        ViewPager wide = feed.getChildAt(0).findViewById(R.id.viewpagerTop);
        assertEquals(5 + 2, wide.getAdapter().getCount());
        assertEquals(1, wide.getCurrentItem());
        assertEquals(5 + 2, ((ViewPager) feed.getChildAt(1).findViewById(R.id.viewpagerTop)).getAdapter().getCount());

        List<String> titles = Arrays.asList("Популярные каналы", "Передачи", "Фильмы", "Подборки");
        List<Integer> counts = Arrays.asList(7, 3, 3, 2);
        for (int row = 2; row < 6; row++) {
            assertEquals(titles.get(row - 2), text(feed.getChildAt(row), R.id.title));
            assertEquals((int) counts.get(row - 2), items(feed.getChildAt(row), R.id.itemsList));
        }
        // The recommended channels the user's tariff lacks carry a lock.
        RecyclerView channels = feed.getChildAt(2).findViewById(R.id.itemsList);
        List<String> locked = new ArrayList<>();
        for (int i = 0; i < channels.getChildCount(); i++) {
            if (channels.getChildAt(i).findViewById(R.id.lockIcon).getVisibility() == View.VISIBLE) locked.add(text(channels.getChildAt(i), R.id.name));
        }
        assertEquals(Arrays.asList("Кино HD", "Мульт", "Ночной канал"), locked);
        // Nothing watched yet: both continue-watching rows stay hidden.
        assertEquals(View.GONE, feed.getChildAt(6).findViewById(R.id.title).getVisibility());
        assertEquals(View.GONE, feed.getChildAt(7).findViewById(R.id.title).getVisibility());

        // The VOD player stores the position in the history and marks the row for reloading;
        // back on the main screen the row shows the film.
        int mark = mark(main);
        Api24htv.getInstance(main).patchUserHistoryItem("v401", new JSONObject().put("seconds", 600), IGNORE, IGNORE);
        awaitAnswer(mark, "/users/self/history/v401");
        Garbage.reload_video_rec = true;
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
        settle("the continue-watching row", () -> feed.getChildAt(7).findViewById(R.id.title).getVisibility() == View.VISIBLE);
        assertEquals("Продолжить просмотр в кинотеатрах", text(feed.getChildAt(7), R.id.title));
        assertEquals(1, items(feed.getChildAt(7), R.id.itemsList));
    }

    @Test
    public void promoBannersOpenTheirDestinations() {
        MainActivity main = openMain();
        ListView feed = main.findViewById(R.id.scrollView);
        settle("the promos and the user's channels", () -> feed.getChildCount() == 8 && User.channelsLoades && Garbage.channels.size() == 7);
        ViewPager wide = feed.getChildAt(0).findViewById(R.id.viewpagerTop);
        ViewPager standard = feed.getChildAt(1).findViewById(R.id.viewpagerTop);

        tap(wide, 1);
        assertOpened(main, ProgramActivity.class, "program_id", 101);
        tap(wide, 2);
        assertOpened(main, VODActivity.class, "video_id", 401);
        tap(wide, 3);
        assertOpened(main, PacketActivity.class, "packet_id", 10);
        tap(wide, 4); // a channel of the user's tariff plays at once
        assertOpened(main, PhoneChannelActivity.class, "channel_id", 1);
        tap(wide, 5); // a sub-filter of a program section
        assertOpened(main, SubfilterActivity.class, "filter_id", 203);
        tap(standard, 1); // a genre of a video section
        assertOpened(main, GenreActivity.class, "genre_id", 302);

        // Image and text promos open the modal over the feed.
        View modal = main.findViewById(R.id.promo_modal_dialog);
        tap(standard, 2);
        assertEquals(View.VISIBLE, modal.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.dialogImage).getVisibility());
        assertEquals("Скоро второй сезон сериала «Следствие».", text(main, R.id.dialogText));
        main.findViewById(R.id.modalClose).performClick();
        assertEquals(View.GONE, modal.getVisibility());
        tap(standard, 3);
        assertEquals(View.GONE, main.findViewById(R.id.dialogImage).getVisibility());
        assertEquals("Важное сообщение", text(main, R.id.dialogHeader));
        main.findViewById(R.id.modalClose).performClick();

        // A channel outside the tariff: the packets that hold it are offered instead.
        tap(standard, 5);
        View offer = main.findViewById(R.id.dialog_to_profile);
        settle("the packet offer", () -> offer.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("Расширенный", "Кино+"), texts(main.findViewById(R.id.packets_list), R.id.name));
        main.findViewById(R.id.cancel).performClick();
        assertEquals(View.GONE, offer.getVisibility());

        // A sub-filter with sub-filters of its own opens its section at that sub-filter's page.
        tap(standard, 4);
        assertEquals(VODSubfilterFragment.class, page(main).getClass());
        assertEquals("Каталог", main.mTitleTextView.getText().toString());
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void liveTvListsCategoriesWithFavouritesFirst() {
        MainActivity main = openMain();
        open(main, 1);
        ListView rows = main.findViewById(R.id.channelsList);
        settle("the categories", () -> rows.getChildCount() == 5 && items(rows.getChildAt(4), R.id.liveList) == 1);
        assertEquals(Arrays.asList("Избранное", "Общие", "Кино", "Детям", "Для взрослых"), texts(rows, R.id.label));
        assertEquals(Arrays.asList(1, 4, 1, 1, 1), Arrays.asList(items(rows.getChildAt(0), R.id.liveList),
                items(rows.getChildAt(1), R.id.liveList), items(rows.getChildAt(2), R.id.liveList),
                items(rows.getChildAt(3), R.id.liveList), items(rows.getChildAt(4), R.id.liveList)));
        RecyclerView favourites = rows.getChildAt(0).findViewById(R.id.liveList);
        assertEquals("Новости 24", text(favourites.getChildAt(0), R.id.name));

        // A channel of the tariff plays; one outside it (locked) offers the packets that hold it.
        RecyclerView common = rows.getChildAt(1).findViewById(R.id.liveList);
        assertEquals(View.GONE, common.getChildAt(0).findViewById(R.id.lockIcon).getVisibility());
        common.getChildAt(0).findViewById(R.id.channelContainer).performClick();
        assertOpened(main, PhoneChannelActivity.class, "channel_id", 1);
        View cinema = ((RecyclerView) rows.getChildAt(2).findViewById(R.id.liveList)).getChildAt(0);
        assertEquals(View.VISIBLE, cinema.findViewById(R.id.lockIcon).getVisibility());
        cinema.findViewById(R.id.channelContainer).performClick();
        settle("the packet offer", () -> main.findViewById(R.id.dialog_to_profile).getVisibility() == View.VISIBLE);
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.packets_list)).getChildCount());
        main.findViewById(R.id.cancel).performClick();

        // "View all" of a category opens the category's screen; the favourites screen reloads the
        // user's channels and leaves them marked loaded for the promo channel taps.
        rows.getChildAt(1).findViewById(R.id.categoryLabel).performClick();
        assertOpened(main, ChannelCategoryActivity.class, "category_id", 1);
        rows.getChildAt(0).findViewById(R.id.categoryLabel).performClick();
        Intent intent = started(main);
        assertEquals(-2, intent.getIntExtra("category_id", 0));
        ChannelCategoryActivity favouritesScreen = AppHost.start(intent);
        settle("the favourites screen", () -> text(favouritesScreen, R.id.title).equals("Избранное"));
        assertTrue(User.channelsLoades);
    }

    @Test
    public void programSectionsListAFilterOrItsSubFilters() {
        MainActivity main = openMain();
        int mark = mark(main);
        open(main, 2);
        GridView grid = main.findViewById(R.id.showsList);
        settle("the programs", () -> grid.getChildCount() == 5);
        assertEquals(Arrays.asList("Утренний эфир", "Вечерний фильм", "Ночной эфир", "Хит-парад", "Документальный цикл"),
                texts(grid, R.id.name));
        // At the end of the list the next page of 20 is asked for from the count shown; the
        // filter has no more, and nothing is repeated.
        awaitAnswer(mark, "&limit=20&offset=5&filters=201");
        assertEquals(5, grid.getAdapter().getCount());
        grid.performItemClick(null, 3, 0);
        assertOpened(main, ProgramActivity.class, "program_id", 107);

        // Coming back from a profile switch reloads the first page in place of the list.
        main.findViewById(R.id.user_phone_container).performClick();
        Intent profiles = started(main);
        assertEquals(MenuProfileActivity.class.getName(), profiles.getComponent().getClassName());
        mark = mark(main);
        shadowOf(main).receiveResult(profiles, 111, null);
        awaitAnswer(mark, "&limit=20&offset=0&filters=201");
        assertEquals(5, grid.getAdapter().getCount());

        // A filter with sub-filters: one row of programs per sub-filter; the label opens it.
        open(main, 3);
        ListView rows = main.findViewById(R.id.filtersList);
        settle("the sub-filters", () -> rows.getChildCount() == 3 && items(rows.getChildAt(2), R.id.programsList) == 1
                && ((RecyclerView) rows.getChildAt(1).findViewById(R.id.programsList)).getChildCount() > 0);
        assertEquals(Arrays.asList("Новости", "Спорт", "Детям"), texts(rows, R.id.filterName));
        RecyclerView sport = rows.getChildAt(1).findViewById(R.id.programsList);
        assertEquals("Футбол. Обзор", text(sport.getChildAt(0), R.id.name));
        sport.getChildAt(0).performClick();
        assertOpened(main, ProgramActivity.class, "program_id", 103);
        rows.getChildAt(1).findViewById(R.id.filterLabel).performClick();
        assertOpened(main, SubfilterActivity.class, "filter_id", 204);
    }

    @Test
    public void videoSectionsListGenresOrSubFilterPages() {
        MainActivity main = openMain();
        // Opened from the drawer, the section takes its filter from the drawer position.
        open(main, 4);
        ListView genres = page(main).getView().findViewById(R.id.videosList);
        settle("the genres", () -> genres.getChildCount() == 2 && items(genres.getChildAt(0), R.id.videosList) > 0
                && items(genres.getChildAt(1), R.id.videosList) == 1);
        assertEquals(Arrays.asList("Комедии", "Драмы"), texts(genres, R.id.label));
        assertEquals(2, items(genres.getChildAt(0), R.id.videosList));
        ((RecyclerView) genres.getChildAt(0).findViewById(R.id.videosList)).getChildAt(0).performClick();
        assertOpened(main, VODActivity.class, "video_id", 401);
        genres.getChildAt(1).findViewById(R.id.genreLabel).performClick();
        assertOpened(main, GenreActivity.class, "genre_id", 303);

        // The "subfilter" section: a page per sub-filter, a film grid or genre rows.
        open(main, 5);
        ViewPager pager = main.findViewById(R.id.viewpager);
        settle("the pages", () -> pager.getAdapter().getCount() == 2 && page(main).getChildFragmentManager().getFragments().size() == 2);
        assertEquals("Мультфильмы", pager.getAdapter().getPageTitle(0));
        Fragment films = page(main).getChildFragmentManager().getFragments().get(0);
        assertEquals(VODSFilmsListFragment.class, films.getClass());
        GridView grid = films.getView().findViewById(R.id.videosList);
        settle("the films", () -> grid.getChildCount() == 1);
        grid.performItemClick(null, 0, 0);
        assertOpened(main, VODActivity.class, "video_id", 404);
        Fragment series = page(main).getChildFragmentManager().getFragments().get(1);
        assertEquals(VideosFragment.class, series.getClass());
        ListView rows = series.getView().findViewById(R.id.videosList);
        settle("the series genres", () -> rows.getChildCount() == 1 && items(rows.getChildAt(0), R.id.videosList) == 1);
        assertEquals("Детективы", text(rows.getChildAt(0), R.id.label));
    }

    @Test
    public void serverMessageShowsAndCloseDeletesIt() {
        // The poll starts once per process; earlier tests of this JVM may have started it.
        Application24htv.isMessageStarted = false;
        MainActivity main = openMain();
        settle("the message", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(text(dialog.getWindow().getDecorView(), android.R.id.message).startsWith("Спасибо, что вы с нами!"));

        int mark = mark(main);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertFalse(dialog.isShowing());
        awaitAnswer(mark, "/users/self/messages/m1?");

        // The next poll, 15 minutes on, finds nothing left to show.
        mark = mark(main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        awaitAnswer(mark, "/users/self/messages?");
        assertTrue(((Application24htv) RuntimeEnvironment.getApplication()).messages.isEmpty());
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void closingAServerMessageAfterThePollEmptiedTheListDeletesTheShownMessage() {
        Application24htv.isMessageStarted = false;
        MainActivity main = openMain();
        settle("the message", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();

        // The message goes on the server while the dialog stays open; the next poll finds none.
        int mark = mark(main);
        Api24htv.getInstance(main).deleteUserMessage("m1", IGNORE, IGNORE);
        awaitAnswer(mark, "/users/self/messages/m1?");
        mark = mark(main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        awaitAnswer(mark, "/users/self/messages?");
        assertTrue(((Application24htv) RuntimeEnvironment.getApplication()).messages.isEmpty());

        mark = mark(main);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertFalse(dialog.isShowing());
        awaitAnswer(mark, "/users/self/messages/m1?");
    }

    @Test
    public void logoutFromTheNoMoneyScreenWorksWithNoProfileChosen() {
        MainActivity main = openMain();
        main.getSharedPreferences(User.PREFS_NAME, 0).edit().remove("profileId").commit();
        User.current_profile = null;
        NoMoneyActivity noMoney = AppHost.start(new Intent(main, NoMoneyActivity.class));
        noMoney.findViewById(R.id.logout).performClick();
        settle("the logout", noMoney::isFinishing);
        assertEquals(1, shadowOf(noMoney).getResultCode());
        assertEquals("", User.access_token);
        assertFalse(User.isAuthorized);
    }

    @Test
    @Config(application = GreenpointApp.class)
    public void greenpointWithoutMoneyGetsTheNoMoneyScreenUntilLogout() {
        Application24htv app = (Application24htv) RuntimeEnvironment.getApplication();
        assertEquals("greenpoint", Application24htv.app_name);
        // The start's check has its answer (no subscription) before any screen is up: it asks again.
        AppHost.waitFor("the start's tariff check", () -> app.mHandler.hasCallbacks(app.checkTariffs));
        // The stored device and profile lead from the launcher to the main screen.
        Activity launcher = AppHost.start(app.getPackageManager().getLaunchIntentForPackage(app.getBaseContext().getPackageName()));
        AuthorizationActivity auth = AppHost.next(launcher);
        ProfileActivity chooser = AppHost.start(started(auth));
        MainActivity main = AppHost.start(started(chooser));

        // Ten minutes on, the check asks again and opens the no-money screen over the main screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        Intent intent = started(main);
        NoMoneyActivity noMoney = AppHost.start(intent);
        settle("the support phone", () -> text(noMoney, R.id.abonent_service).contains("+7 800 000-00-00"));
        assertEquals("На вашем лицевом счёте 2000002\nнедостаточно средств", text(noMoney, R.id.account_text));
        // It stays while the account has no subscription: coming back to it asks again.
        int mark = mark(noMoney);
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(noMoney);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(noMoney);
        awaitAnswer(mark, "/users/self/subscriptions/current");
        assertFalse(noMoney.isFinishing());

        // Logout unbinds the device; the main screen passes the result on towards the login form.
        noMoney.findViewById(R.id.logout).performClick();
        settle("the logout", noMoney::isFinishing);
        assertEquals(1, shadowOf(noMoney).getResultCode());
        shadowOf(main).receiveResult(intent, 1, null);
        assertTrue(main.isFinishing());
        assertEquals(1, shadowOf(main).getResultCode());
    }

    @Test
    @Config(qualifiers = "w800dp-h2000dp")
    public void tabletListsTheStandardPromos() {
        MainActivity main = openMain();
        ListView feed = main.findViewById(R.id.scrollView);
        settle("the feed", () -> feed.getChildCount() == 8);
        View row = feed.getChildAt(1);
        assertEquals(View.GONE, row.findViewById(R.id.slideshowPromo).getVisibility());
        RecyclerView promos = row.findViewById(R.id.itemsList);
        assertEquals(5, promos.getAdapter().getItemCount());
        settle("the promo list", () -> promos.getChildCount() >= 3);
        ((ViewGroup) promos.getChildAt(2)).getChildAt(0).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.promo_modal_dialog).getVisibility());
        assertEquals("Важное сообщение", text(main, R.id.dialogHeader));
    }
}
