/*
 * Robolectric tests drive the login screen through its start-up, network check, login and device
 * limit. Before each test, AppHost.serve() seeds the server's data again and the static session
 * fields in User are cleared. form() waits until the content frame is visible, which happens once
 * the network check has finished. signIn() fills both fields and taps the button. The tests then
 * wait on whatever the asynchronous answer changes: a toast, an opened screen or the device popup.
 */
package ru.ag.a24htv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ru.ag.a24htv.AuthorizationActivities.AuthorizationActivity;
import ru.ag.a24htv.Data.User;

/** The login screen from the app's start: network check, stored device, password, device limit. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Before
    public void setUp() {
        // Re-seeding matters across tests: the device slot freed in fullDeviceLimitFreesASlot is
        // taken again here.
        AppHost.serve();
        // User's fields are static and outlive a test, so a token or device id left by an earlier
        // test would change which login path is taken.
        User.access_token = "";
        User.deviceId = "";
    }

    /** The launcher's login screen once its network check has shown the form. */
    private static AuthorizationActivity form() {
        // launch() starts the launcher activity and next() returns the AuthorizationActivity it
        // opened.
        AuthorizationActivity login = AppHost.next(AppHost.launch());
        AppHost.waitFor("the login form", () -> login.findViewById(R.id.content_frame).getVisibility() == View.VISIBLE);
        return login;
    }

    private static void signIn(AuthorizationActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.user_login)).setText(user);
        ((EditText) login.findViewById(R.id.user_password)).setText(password);
        // The click only starts the request; callers wait for its outcome rather than asserting at
        // once.
        login.findViewById(R.id.action_button).performClick();
    }

    @Test
    public void offlineDialogThenTheNetworkCheck() {
        // The current network is kept so it can be restored; setting it to null makes the app see
        // no connection.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        AppHost.next(AppHost.launch());
        AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Невозможно получить данные", shadowOf(offline).getTitle().toString());

        // The network comes back before the retry, so the repeated check succeeds and fills in the
        // IP.
        shadowOf(cm).setActiveNetworkInfo(online);
        offline.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "Повторить"
        AppHost.waitFor("the network check", () -> ((TextView) AppHost.current().findViewById(R.id.ip)).getText().length() > 0);
        assertEquals("IP 127.0.0.1", ((TextView) AppHost.current().findViewById(R.id.ip)).getText().toString());
        assertEquals(View.VISIBLE, AppHost.current().findViewById(R.id.content_frame).getVisibility());
    }

    @Test
    public void storedDeviceLogsInByItself() {
        // An empty id as read back from the preferences is no device: a new id is made and kept.
        User.deviceId = new String("");
        AuthorizationActivity first = form();
        assertFalse(User.deviceId.isEmpty());
        // The new id is written to the app's preferences under "deviceId", matching the in-memory
        // value.
        assertEquals(User.deviceId, first.getSharedPreferences(User.PREFS_NAME, 0).getString("deviceId", ""));
        assertFalse(AppHost.opened(first, ProfileActivity.class));

        // The device the server knows (the TV box of account 3000003) opens the profile chooser.
        User.deviceId = "d31";
        AuthorizationActivity known = AppHost.next(AppHost.launch());
        AppHost.waitFor("the profile chooser", () -> AppHost.opened(known, ProfileActivity.class));
        assertTrue(User.isAuthorized);
    }

    @Test
    public void passwordLoginOpensTheProfileChooser() {
        AuthorizationActivity login = form();
        signIn(login, "1000001", "000000");
        // Toasts arrive asynchronously, so the test first waits for any toast and then checks its
        // text.
        AppHost.waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Неверный логин или пароль", ShadowToast.getTextOfLatestToast());
        assertFalse(AppHost.opened(login, ProfileActivity.class));

        signIn(login, "1000001", "111111");
        AppHost.waitFor("the profile chooser", () -> AppHost.opened(login, ProfileActivity.class));
        assertEquals("1000001", User.login);
        assertTrue(User.deviceId.startsWith("d")); // the id the server gave the new device
    }

    @Test
    public void fullDeviceLimitFreesASlot() {
        // 3000003 may have one device and has its TV box: the list of devices shows.
        AuthorizationActivity login = form();
        signIn(login, "3000003", "333333");
        // The popup can become visible before its rows arrive, so the wait also requires a
        // non-empty adapter.
        AppHost.waitFor("the device list", () -> login.devicesPopup.getVisibility() == View.VISIBLE && login.devAdapter.getCount() > 0);
        ListView devices = login.devicesList;
        View row = devices.getAdapter().getView(0, null, devices);
        assertEquals("Acme Box 1", ((TextView) row.findViewById(R.id.deviceName)).getText().toString());

        // Choosing the box frees its slot, and this phone registers under a new id, so the id is
        // no longer d31.
        devices.performItemClick(row, 0, 0);
        AppHost.waitFor("the profile chooser", () -> AppHost.opened(login, ProfileActivity.class));
        assertNotEquals("d31", User.deviceId);

        // The box is back (seeded data again) and this phone unknown: the list shows again.
        AppHost.serve();
        AuthorizationActivity again = form();
        signIn(again, "3000003", "333333");
        AppHost.waitFor("the device list again", () -> again.devicesPopup.getVisibility() == View.VISIBLE);
    }

    @Test
    public void unansweredNetworkCheckStillShowsTheForm() {
        // Nothing listens on port 1, so the network check fails; the form must still show, with
        // its progress bar hidden.
        Api24htv.getInstance(RuntimeEnvironment.getApplication()).setHost("http://localhost:1/v2");
        AuthorizationActivity login = form();
        assertEquals(View.GONE, login.findViewById(R.id.progressBar2).getVisibility());
    }
}
