/*
 * Robolectric tests of the profile chooser that the login opens, each run against the local server
 * that AppHost.serve starts. signedIn goes from the launcher to the login screen and fills the
 * form only when that screen has not already opened the chooser by itself. It returns the login
 * screen before the chooser starts, so a test can change state such as the token first; chooser()
 * then starts it. listed and tap read and click rows through the adapter of whichever activity is
 * current. The tests cover resuming a saved profile, choosing from the chooser and from the menu,
 * refresh after an expired session, the adult PIN, creating from a preset and deleting, and the
 * error paths of both API clients.
 */
package ru.ag.a24htv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import ru.ag.a24htv.AuthorizationActivities.AuthorizationActivity;
import ru.ag.a24htv.Data.User;

/** The profile chooser the login opens: resume, choose, PIN, create, delete, account data. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * The static User fields are cleared here, so no test starts with an earlier test's token,
     * device, profile, 18+ switch or PIN.
     */
    @Before
    public void setUp() {
        AppHost.serve();
        User.access_token = "";
        User.deviceId = "";
        User.id = 0;
        User.current_profile = null;
        User.request_adult = false;
        User.parent_control_pin = "";
    }

    /**
     * From the launcher to the profile chooser: by the password login of 1000001, or by itself
     * once this device is known.
     */
    private static ProfileActivity chooser() {
        // AppHost.next builds the chooser that the login screen recorded as started.
        return AppHost.next(signedIn());
    }

    /** The login screen once it has opened the profile chooser (not yet started). */
    private static AuthorizationActivity signedIn() {
        AuthorizationActivity login = AppHost.next(AppHost.launch());
        // The wait ends on either outcome: the form shows when the device is new, and the chooser
        // opens by itself when the device is known.
        AppHost.waitFor("the login form or the chooser", () -> AppHost.opened(login, ProfileActivity.class)
                || login.findViewById(R.id.content_frame).getVisibility() == View.VISIBLE);
        // The credentials are typed only when the chooser has not already been opened.
        if (!AppHost.opened(login, ProfileActivity.class)) {
            ((EditText) login.findViewById(R.id.user_login)).setText("1000001");
            ((EditText) login.findViewById(R.id.user_password)).setText("111111");
            login.findViewById(R.id.action_button).performClick();
            AppHost.waitFor("the profile chooser", () -> AppHost.opened(login, ProfileActivity.class));
        }
        // The login screen is returned with the chooser recorded but not yet built.
        return login;
    }

    /** The names the (current) chooser lists once loaded, the "create profile" tile last. */
    private static List<String> listed(int list) {
        // A count above one means the list holds at least one entry besides its last tile, so the
        // profiles have arrived from the server.
        AppHost.waitFor("the profiles", () -> ((ListView) AppHost.current().findViewById(list)).getAdapter().getCount() > 1);
        ListView view = AppHost.current().findViewById(list);
        List<String> names = new ArrayList<>();
        // Rows are built through the adapter rather than read from the ListView's children, so
        // rows that have not been laid out are read too.
        for (int i = 0; i < view.getAdapter().getCount(); i++) names.add(((TextView) row(view, i).findViewById(R.id.name)).getText().toString());
        return names;
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row, complete with its listeners, on
        // every call.
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the profile of this name (the row's own click area, as a finger does). */
    private static View tap(String name) {
        ListView list = AppHost.current().findViewById(R.id.profileList);
        // The row position is looked up by name in a freshly loaded list, so the tap finds the
        // right row whatever the order.
        View row = row(list, listed(R.id.profileList).indexOf(name));
        // The click goes to the row's own clickable view, not to the ListView's item click.
        row.findViewById(R.id.clickable).performClick();
        return row;
    }

    @Test
    public void lastProfileResumesIntoMain() {
        // A saved profile that no longer exists is forgotten and the list shows.
        RuntimeEnvironment.getApplication().getSharedPreferences(User.PREFS_NAME, 0).edit().putString("profileId", "99").commit();
        // The chooser finds no profile with id 99, so it shows the list instead of resuming.
        chooser();
        assertEquals(List.of("Взрослый", "Детский", "Создать профиль"), listed(R.id.profileList));
        // The stale id is overwritten with an empty string, not removed, so the getString default
        // of null is not what comes back.
        assertEquals("", AppHost.current().getSharedPreferences(User.PREFS_NAME, 0).getString("profileId", null));

        // The next start: the child profile chosen last time opens the main screen by itself.
        AppHost.current().getSharedPreferences(User.PREFS_NAME, 0).edit().putString("profileId", "12").commit();
        // A new login starts here, so the chooser resumes the saved profile without any tap.
        ProfileActivity resumed = chooser();
        AppHost.waitFor("the main screen", () -> AppHost.opened(resumed, MainActivity.class));
        assertEquals("12", User.current_profile.id);
    }

    @Test
    public void choosingAProfileOpensMain() {
        ProfileActivity chooser = chooser();
        tap("Детский");
        AppHost.waitFor("the main screen", () -> AppHost.opened(chooser, MainActivity.class));
        // Choosing a profile persists its id, and that id is what the resume path reads.
        assertEquals("12", chooser.getSharedPreferences(User.PREFS_NAME, 0).getString("profileId", ""));

        // The profile menu of the main screen: a choice there returns 111 to the main screen.
        MenuProfileActivity menu = AppHost.start(new Intent(chooser, MenuProfileActivity.class));
        tap("Взрослый");
        AppHost.waitFor("the menu to close", menu::isFinishing);
        // Result code 111 reports a profile change back to the main screen.
        assertEquals(111, shadowOf(menu).getResultCode());
        assertEquals("11", User.current_profile.id);
    }

    @Test
    public void accountDataIsRefreshedAlsoAfterTheSessionExpired() {
        AuthorizationActivity login = signedIn();
        // The server no longer knows the session: the app signs in again by its device and
        // repeats each request.
        User.access_token = "expired";
        // The chooser is started only after the token is spoiled, so its first requests are
        // refused and must be repeated after the device signs in again.
        AppHost.next(login);
        assertEquals(List.of("Взрослый", "Детский", "Создать профиль"), listed(R.id.profileList));
        // The account data arrives asynchronously; User.id turning 1 marks its arrival.
        AppHost.waitFor("the account data", () -> User.id == 1);
        assertEquals("1234", User.parent_control_pin);
        assertEquals("+79000000001", User.phone);
        assertEquals("1000001", User.login);
        // The PIN is also persisted under "parent_control_pin" in the app's preferences.
        assertEquals("1234", AppHost.current().getSharedPreferences(User.PREFS_NAME, 0).getString("parent_control_pin", ""));
    }

    @Test
    public void adultProfileWantsThePin() {
        User.request_adult = true; // the 18+ switch of the parental settings
        ProfileActivity chooser = chooser();
        // The PIN comes from the account request, so the tap waits until it is loaded.
        AppHost.waitFor("the account PIN", () -> User.parent_control_pin.equals("1234"));
        tap("Взрослый");
        // With 18+ on, the adult row opens the PIN panel instead of the main screen.
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.parentPinLayout).getVisibility());

        EditText code = chooser.findViewById(R.id.code);
        code.setText("0000");
        // setText fills the field without key events, so only the release of the last key is sent;
        // that release triggers the check.
        code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0)); // the last digit let go
        assertEquals(chooser.getString(R.string.wrong_password), shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
        AppHost.idle();
        // After idle the refused PIN has still not opened the main screen.
        assertFalse(AppHost.opened(chooser, MainActivity.class));

        code.setText("1234");
        code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_4));
        // The correct PIN opens the main screen under the adult profile, whose id is "11".
        AppHost.waitFor("the main screen", () -> AppHost.opened(chooser, MainActivity.class));
        assertEquals("11", User.current_profile.id);
    }

    @Test
    public void profileFromAPresetAndDeleted() {
        chooser();
        tap("Создать профиль");
        Activity chooser = AppHost.current();
        // The create tile opens the preset panel on a new chooser instance, which is why the
        // current activity is fetched again.
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.profileListPresetContainer).getVisibility());
        // Presets already in use are not offered.
        List<String> presets = listed(R.id.profilePresetList);
        // "Взрослый" and "Детский" are already in use, so only the other two presets are offered.
        assertEquals(List.of("Личный", "Гость"), presets);
        ListView list = chooser.findViewById(R.id.profilePresetList);
        // Position 1 is "Гость". The row view is built through the adapter, as in listed.
        list.performItemClick(row(list, 1), 1, 1);
        // The new profile shows up in a newly started chooser, so the test waits for the current
        // activity to change.
        AppHost.waitFor("the new profile", () -> AppHost.current() != chooser);
        assertEquals(List.of("Взрослый", "Детский", "Гость", "Создать профиль"), listed(R.id.profileList));

        // A long press asks, "Удалить" deletes.
        ListView profiles = AppHost.current().findViewById(R.id.profileList);
        Activity before = AppHost.current();
        // Row 1 is "Детский". The long press goes to the row's clickable view and raises a
        // support-library confirmation dialog.
        row(profiles, 1).findViewById(R.id.clickable).performLongClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion, like the creation, reloads the chooser as a new activity.
        AppHost.waitFor("the list without it", () -> AppHost.current() != before);
        assertEquals(List.of("Взрослый", "Гость", "Создать профиль"), listed(R.id.profileList));
    }

    @Test
    public void requestStillRefusedAfterSigningInAgainEndsInAnError() {
        AuthorizationActivity login = signedIn();
        List<Object> errors = new ArrayList<>();
        // The user record is requested through the older client's agreement call; the success
        // callback does nothing.
        Api24htv.getInstance(login).getUserAgreement("http://localhost:" + AppHost.PORT + "/v2/users/self",
                (result, extra) -> { }, (result, extra) -> errors.add(result));
        AppHost.waitFor("the error", () -> !errors.isEmpty());
        // The error callback gets exactly one result, the string "unknown error".
        assertEquals(List.of("unknown error"), errors);
    }

    @Test
    public void refusedRequestOfTheNewApiReportsItsErrorAndTheDeviceSignsInAgain() {
        AuthorizationActivity login = signedIn();
        User.access_token = "expired";
        List<Throwable> errors = new ArrayList<>();
        // The newer client returns a stream, and its error branch receives the Throwable.
        Api24htv2.getInstance(login).getUserDevices().subscribe(devices -> { }, error -> errors.add((Throwable) error));
        AppHost.waitFor("the error", () -> !errors.isEmpty());
        // The caller sees the refusal as a VolleyError carrying HTTP 401, even though a new
        // sign-in follows.
        assertEquals(401, ((VolleyError) errors.get(0)).networkResponse.statusCode);
        // The device sign-in then replaces the spoiled token with a new, non-empty one.
        AppHost.waitFor("a new token", () -> !User.access_token.equals("expired") && !User.access_token.isEmpty());
    }
}
