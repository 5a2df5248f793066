/*
 * Robolectric tests that sign user 1000001 in, open the settings page of the main screen and drive
 * its account, tariff and add-on, profile, logout, agreement and audio-language screens against
 * the stub server. Each test taps views and presses dialog buttons through Session, then waits
 * with AppHost.waitFor before asserting on anything loaded asynchronously. AppHost.next picks up
 * the screen the given one started, and AppHost.back returns to the named screen, so the calls
 * must follow the order in which screens were stacked. Results are checked both on screen and by
 * asking the server directly with Session.server.
 */
package ru.ag.a24htv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.ag.a24htv.AuthorizationActivities.AuthorizationActivity;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.Data.User;

/**
 * The settings jobs from the main screen of user
 * 1000001: tariff "Базовый" (channels 1, 2, 3, 7), balance 500; add-ons "Кино+" (199, with an
 * agreement) and "Ночной" (149, channel 6).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Reads the current text of the view with this id; the view must be a TextView, or the cast
     * throws.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the tariff or packet overlay and the PacketActivity of the row named {@code name}. */
    private static PacketActivity packet(MainActivity main, int layout, String name) {
        // Tapping the tariff or packet layout opens the offer overlay; it counts as ready only
        // when its container is visible and the list has rows, because the rows arrive after the
        // tap.
        Session.tap(main.findViewById(layout));
        ListView offer = main.findViewById(R.id.spinnerPackets);
        AppHost.waitFor("the offer", () -> main.findViewById(R.id.spinnerContainer).getVisibility() == View.VISIBLE && offer.getCount() > 0);
        // Linear search for the row by name; the name must be in the list, since the loop has no
        // end check.
        int row = 0;
        while (!((Packet) offer.getItemAtPosition(row)).name.equals(name)) row++;
        shadowOf(offer).performItemClick(row);
        // The PacketActivity fills its packet field after it starts, so callers get it only once
        // that field is set.
        PacketActivity packet = AppHost.next(main);
        AppHost.waitFor("the packet", () -> packet.packet != null);
        return packet;
    }

    /** Whether the server hands the user the channel's stream. */
    private static boolean streams(int channel) {
        // Asks for the stream as the app would and counts it as granted only if the reply carries
        // an "hls" key, so a refusal reply gives false.
        return Session.server("/channels/" + channel + "/stream").contains("\"hls\"");
    }

    @Test
    public void settingsPageShowsTheAccount() {
        // Every test starts from the same sign-in and then opens the settings page of the returned
        // main screen.
        MainActivity main = Session.settings(Session.signIn("1000001", "111111", 0));
        assertEquals("Взрослый", text(main, R.id.profileName));
        assertEquals("+79000000001", text(main, R.id.current_user_id));
        assertEquals("Базовый", text(main, R.id.current_tarif));
        // "0 из 2" is the add-on count: none of the user's two add-ons is subscribed yet.
        assertEquals("0 из 2", text(main, R.id.current_packet));
        // IP and provider come from a separate request, so they are waited for rather than read
        // right away.
        AppHost.waitFor("the network", () -> text(main, R.id.user_ip).equals("IP 127.0.0.1") && text(main, R.id.user_provider).equals("Тестовый провайдер"));
        assertEquals("Версия 2.8 (334)", text(main, R.id.version));
    }

    /**
     * Subscribes to the add-on "Ночной", checks that channel 6 becomes available, then
     * unsubscribes and checks that it is taken away again.
     */
    @Test
    public void packetIsSubscribedAndUnsubscribedWithItsChannel() {
        MainActivity main = Session.settings(Session.signIn("1000001", "111111", 0));
        // Both the local channel list and the server are checked before subscribing, so the later
        // checks prove a real change.
        assertFalse(User.hasChannel(6) || streams(6));
        PacketActivity night = packet(main, R.id.packetLayout, "Ночной");
        assertEquals("Подключить", text(night, R.id.subscribe));
        // The first dialog asks for confirmation and names the packet and its price; the second,
        // after the positive press, reports success with the name in straight quotes and is
        // dismissed with the negative button.
        Session.tap(night.findViewById(R.id.subscribe));
        assertTrue(Session.message(), Session.message().contains("«Ночной»") && Session.message().contains("149"));
        Session.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Session.message(), Session.message().contains("\"Ночной\""));
        Session.press(DialogInterface.BUTTON_NEGATIVE);
        AppHost.back(night, main);
        // After the subscription the count moves from "0 из 2" to "1 из 2".
        AppHost.waitFor("the count", () -> text(main, R.id.current_packet).equals("1 из 2"));
        // The main screen reloads the user's channels on return: channel 6 is theirs now.
        AppHost.waitFor("the channel", () -> User.hasChannel(6));
        assertTrue(streams(6));

        PacketActivity again = packet(main, R.id.packetLayout, "Ночной");
        // Now subscribed, the same button offers to unsubscribe.
        assertEquals("Отключить", text(again, R.id.subscribe));
        Session.tap(again.findViewById(R.id.subscribe));
        assertTrue(Session.message(), Session.message().contains("отключена"));
        Session.press(DialogInterface.BUTTON_POSITIVE);
        // Confirming the unsubscribe closes the packet screen by itself, so the test waits for it
        // to finish before going back.
        AppHost.waitFor("the packet screen closed", again::isFinishing);
        AppHost.back(again, main);
        AppHost.waitFor("the channel gone", () -> !User.hasChannel(6));
        assertFalse(streams(6));
    }

    /**
     * "Кино+" has an agreement: confirming opens PacketSubscribeActivity, and the subscription
     * happens only from that screen.
     */
    @Test
    public void packetWithAnAgreementIsSubscribedAfterReadingIt() {
        MainActivity main = Session.settings(Session.signIn("1000001", "111111", 0));
        PacketActivity cinema = packet(main, R.id.packetLayout, "Кино+");
        Session.tap(cinema.findViewById(R.id.subscribe));
        Session.press(DialogInterface.BUTTON_POSITIVE);
        PacketSubscribeActivity agreement = AppHost.next(cinema);
        // The agreement text is loaded after the screen opens, so the subscribe button is used
        // only once it is shown.
        AppHost.waitFor("the agreement", () -> text(agreement, R.id.agreementText).contains("Условия пакета «Кино+»"));
        Session.tap(agreement.findViewById(R.id.subscribe));
        Session.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Session.message(), Session.message().contains("\"Кино+\""));
        Session.press(DialogInterface.BUTTON_NEGATIVE);
        // Two backs unwind the stack: agreement to packet screen, then packet screen to main.
        AppHost.back(agreement, cinema);
        AppHost.back(cinema, main);
        AppHost.waitFor("the count", () -> text(main, R.id.current_packet).equals("1 из 2"));
        assertTrue(Session.server("/users/self/subscriptions/current").contains("\"name\":\"Кино+\""));
    }

    /**
     * The user's balance cannot pay for the "Расширенный" tariff, so the server's refusal is shown
     * and nothing changes locally or on the server.
     */
    @Test
    public void tariffTheBalanceCannotPayIsRefused() {
        MainActivity main = Session.settings(Session.signIn("1000001", "111111", 0));
        PacketActivity extended = packet(main, R.id.tariffLayout, "Расширенный");
        Session.tap(extended.findViewById(R.id.subscribe));
        Session.press(DialogInterface.BUTTON_POSITIVE);
        PacketSubscribeActivity agreement = AppHost.next(extended);
        // Here the agreement is considered loaded once its subscribe button becomes visible.
        AppHost.waitFor("the agreement", () -> agreement.findViewById(R.id.subscribe).getVisibility() == View.VISIBLE);
        Session.tap(agreement.findViewById(R.id.subscribe));
        Session.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Недостаточно средств на счёте", Session.message());
        Session.press(DialogInterface.BUTTON_NEGATIVE);
        // The packet object shown before the refusal is kept so that, after going back, a
        // different object proves the packet screen loaded it again.
        Packet shown = extended.packet;
        AppHost.back(agreement, extended);
        AppHost.waitFor("the packet screen reloaded", () -> extended.packet != shown);
        // After the refusal the button still offers to subscribe.
        assertEquals("Подключить", text(extended, R.id.subscribe));
        AppHost.back(extended, main);
        assertEquals("Базовый", text(main, R.id.current_tarif));
        assertFalse(Session.server("/users/self/subscriptions/current").contains("Расширенный"));
    }

    @Test
    public void profileIsSwitchedFromTheSettings() {
        MainActivity main = Session.settings(Session.signIn("1000001", "111111", 0));
        // The profile layout opens MenuProfileActivity; choosing the second row switches to the
        // "Детский" profile.
        Session.tap(main.findViewById(R.id.profileLayout));
        MenuProfileActivity menu = AppHost.next(main);
        ListView profiles = menu.findViewById(R.id.profileList);
        // More than one row is needed because the test picks position 1.
        AppHost.waitFor("the profiles", () -> profiles.getCount() > 1);
        shadowOf(profiles).performItemClick(1);
        // The menu closes itself after a choice; the main screen is checked only after returning
        // to it.
        AppHost.waitFor("the choice", menu::isFinishing);
        AppHost.back(menu, main);
        assertEquals("Детский", text(main, R.id.profileName));
        // The new profile's name shows in both the header and the settings row.
        assertEquals("Детский", text(main, R.id.current_profile_name));
    }

    @Test
    public void logoutRemovesTheDeviceAndReturnsToTheLoginForm() {
        MainActivity main = Session.settings(Session.signIn("1000001", "111111", 0));
        // The access token is kept now so that it can be tried against the server after logout.
        String token = User.access_token;
        // Before logout the server lists this device under User.deviceId.
        assertTrue(Session.server("/users/self/devices").contains("\"id\":\"" + User.deviceId + "\""));
        Session.tap(main.findViewById(R.id.userLayout));
        Session.press(DialogInterface.BUTTON_POSITIVE);
        // Confirming logout finishes the main screen; going back then passes through
        // Session.chooser to Session.auth, in that order.
        AppHost.waitFor("the main screen closed", main::isFinishing);
        AppHost.back(main, Session.chooser);
        AppHost.back(Session.chooser, Session.auth);
        AuthorizationActivity form = Session.auth;
        // The login form comes back empty, with its action button visible.
        assertEquals("", text(form, R.id.user_login));
        assertEquals(View.VISIBLE, form.findViewById(R.id.action_button).getVisibility());
        // The device is gone, and with it the session it held.
        assertTrue(Session.server("/users/self?access_token=" + token).contains("Требуется авторизация"));
    }

    @Test
    public void userAgreementShowsTheServersText() {
        MainActivity main = Session.settings(Session.signIn("1000001", "111111", 0));
        // The conditions row opens UserAgreementActivity, whose text arrives from the server after
        // the screen starts.
        Session.tap(main.findViewById(R.id.conditionsLayout));
        UserAgreementActivity agreement = AppHost.next(main);
        AppHost.waitFor("the text", () -> text(agreement, R.id.userAgreement).startsWith("Пользовательское соглашение\n\n1. Сервис"));
    }

    /**
     * Drags "English" above "Русский" in the audio language list, then checks both the in-memory
     * order and the order reloaded from storage.
     */
    @Test
    public void audioPriorityFollowsTheDraggedRowsAndIsKept() {
        // This test starts the stub server without signing in and opens the language screen
        // directly.
        AppHost.serve();
        LanguageSettingsActivity settings = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), LanguageSettingsActivity.class));
        RecyclerView list = settings.findViewById(R.id.languagesList);
        assertEquals("Русский", ((TextView) list.getChildAt(0).findViewById(R.id.language_name)).getText().toString());
        assertEquals("English", ((TextView) list.getChildAt(1).findViewById(R.id.language_name)).getText().toString());

        // A long press on "English", then the row dragged above "Русский".
        View row = list.getChildAt(1);
        // x is the middle of the row and y its vertical middle in list coordinates; with rows of
        // height 100 and the second row at top 100, y is 150.
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        // One down time is shared by every event of the gesture, as the list expects for a single
        // touch sequence.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The main looper is advanced past the long-press timeout plus the tap timeout, with 100
        // ms to spare, so the long press that starts the drag fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 100));
        // The finger moves and lifts in one go: held at the list's edge, the list would try to
        // scroll on every frame of a clock that only the test moves on.
        for (int i = 1; i <= 10; i++)
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y - i * row.getHeight() * 0.15f, 0));
        // The ten moves rise by 0.15 of a row each, 1.5 rows in all, and the lift happens at the
        // same spot: with y = 150 and rows of 100 the finger ends at 0, above the first row's
        // middle.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y - row.getHeight() * 1.5f, 0));
        AppHost.back(settings, null);

        // The live player tries the languages in this order, and the next start loads it again.
        assertEquals("en", Garbage.audioLanguages.get(0).key);
        // Reversing the in-memory list puts "ru" first again, so "en" comes back first only if
        // loadAudioPriority restores the stored order.
        Collections.reverse(Garbage.audioLanguages);
        Garbage.loadAudioPriority(RuntimeEnvironment.getApplication());
        assertEquals("en", Garbage.audioLanguages.get(0).key);
        assertEquals("ru", Garbage.audioLanguages.get(1).key);
    }
}
