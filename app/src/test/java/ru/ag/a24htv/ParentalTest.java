/*
 * Robolectric tests of the PIN gate on the settings page and of the parental control screen. Each
 * test signs in through Session with a chosen profile row, opens the settings page and then taps
 * rows and types PINs key by key. The first test checks that a wrong PIN only raises an error
 * dialog, while the right one opens the tariff and packet overlays and starts
 * ParentControlActivity. The second test changes the timer, the 18+ switch and the PIN, then reads
 * the result back from static User fields, shared preferences and the local server through
 * Session.server.
 */
package ru.ag.a24htv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.ag.a24htv.Data.User;

/**
 * Parental control: the PIN gate of the settings page and the parental
 * control screen, for user 1000001 (PIN 1234; profile rows: 0 adult, 1 child).
 */
@RunWith(RobolectricTestRunner.class)
public class ParentalTest {
    /** Taps a gated row of the settings page and types a PIN into the panel it opens. */
    private static void gated(MainActivity main, int row, String pin) {
        // Session.tap runs the looper after the click, so the PIN panel is up before the digits
        // are typed into R.id.code.
        Session.tap(main.findViewById(row));
        Session.type(main.findViewById(R.id.code), pin);
    }

    /**
     * This is a polling condition, because the overlay's list fills asynchronously. It is true
     * only when the container is visible, its title matches exactly and the packet list holds
     * exactly two rows.
     */
    private static boolean overlayShows(MainActivity main, String title) {
        return main.findViewById(R.id.spinnerContainer).getVisibility() == View.VISIBLE
                && ((TextView) main.findViewById(R.id.spinnerContainer).findViewById(R.id.textView)).getText().toString().equals(title)
                && ((ListView) main.findViewById(R.id.spinnerPackets)).getCount() == 2;
    }

    @Test
    public void childProfileNeedsThePinForTariffsPacketsAndParentalControl() {
        // Row 1 of the chooser is the child profile, whose tariffs, packets and parental control
        // all sit behind the PIN.
        MainActivity main = Session.settings(Session.signIn("1000001", "111111", 1));
        gated(main, R.id.tariffLayout, "0000");
        // The cast is to the framework AlertDialog, not the support-library one the profile tests
        // use.
        assertEquals("Неверный PIN-код", shadowOf((android.app.AlertDialog) Session.dialog()).getTitle().toString());
        Session.press(android.app.AlertDialog.BUTTON_POSITIVE);
        // Once the error is dismissed, no overlay has opened for the refused PIN.
        assertEquals(View.GONE, main.findViewById(R.id.spinnerContainer).getVisibility());

        gated(main, R.id.tariffLayout, "1234");
        AppHost.waitFor("the tariffs", () -> overlayShows(main, "Изменение тарифа"));
        // The overlay is closed before the next gated row, so the following wait sees a newly
        // opened overlay and not the tariff one.
        Session.tap(main.findViewById(R.id.closeSpinner));
        gated(main, R.id.packetLayout, "1234");
        AppHost.waitFor("the packets", () -> overlayShows(main, "Подключение пакета"));
        Session.tap(main.findViewById(R.id.closeSpinner));
        gated(main, R.id.parentalButton, "1234");
        // The activity is only recorded as started, not run, so only the intent's target class is
        // compared.
        assertEquals(ParentControlActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void parentalControlKeepsTheTimerAndTakesANewPinTypedTwice() {
        // Row 0 is the adult profile. Its parental button is tapped without a PIN, and the screen
        // opens straight away.
        MainActivity main = Session.settings(Session.signIn("1000001", "111111", 0));
        Session.tap(main.findViewById(R.id.parentalButton));
        // AppHost.next builds the activity that main has just started.
        ParentControlActivity control = AppHost.next(main);
        MySpinner timer = control.findViewById(R.id.spinnerTimer);
        // Opening the screen shows the timer in force and leaves it as it was.
        assertEquals(30 * 60000L, User.parent_control_timer);
        assertEquals("30 минут", timer.getSelectedItem());
        Session.tap(timer);
        // The tap comes first, as a finger opening the spinner would. Position 2 is expected to
        // map to 60 minutes, so the timer becomes 3,600,000 ms after idle lets the selection
        // listener run.
        timer.setSelection(2);
        AppHost.idle();
        assertEquals(60 * 60000L, User.parent_control_timer);

        Session.tap(control.findViewById(R.id.switch18));
        // The switch must persist request_adult in the app's preferences, not only in memory.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences(User.PREFS_NAME, 0).getBoolean("request_adult", false));

        Session.tap(control.findViewById(R.id.currentPinLayout));
        Session.type(control.findViewById(R.id.code), "5678");
        // The first entry is held while the screen asks for a repeat, and nothing has been sent
        // yet.
        assertEquals("Повторите PIN-код", ((TextView) control.findViewById(R.id.parentalText)).getText().toString());
        // A second entry that differs is not taken.
        Session.type(control.findViewById(R.id.code), "5679");
        // After the refused repeat, the server still holds the old PIN 1234.
        assertTrue(Session.server("/users/self").contains("\"parental_code\":\"1234\""));
        // The four deletes clear any digits left in the field before the matching repeat 5678 is
        // typed.
        Session.type(control.findViewById(R.id.code), "<<<<5678");
        // The PIN is saved asynchronously, so the test polls the user record on the server.
        AppHost.waitFor("the new PIN on the server", () -> Session.server("/users/self").contains("\"parental_code\":\"5678\""));
        // The in-memory copy of the PIN follows the server.
        assertEquals("5678", User.parent_control_pin);

        // With 18+ switched on, the adult profile's tariffs ask for the (new) PIN too.
        gated(main, R.id.tariffLayout, "1234");
        // The old PIN is now refused even for the adult profile, so the overlay stays hidden while
        // the error dialog is up.
        assertEquals(View.GONE, main.findViewById(R.id.spinnerContainer).getVisibility());
        // Session.press waits for the error dialog and then presses its positive button.
        Session.press(android.app.AlertDialog.BUTTON_POSITIVE);
        gated(main, R.id.tariffLayout, "5678");
        // The new PIN 5678 opens the tariffs.
        AppHost.waitFor("the tariffs", () -> overlayShows(main, "Изменение тарифа"));
    }
}
