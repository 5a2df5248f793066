package ru.ag.a24htv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.shadows.ShadowDialog;

import ru.ag.a24htv.AuthorizationActivities.AuthorizationActivity;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.User;

/**
 * The path the settings and video tests share: the app from its launcher, the login form, the
 * profile chooser, and the main screen of the chosen profile, against freshly seeded servers.
 */
final class Session {
    /** The login form and the profile chooser of the last signIn, under the main screen. */
    static AuthorizationActivity auth;
    static ProfileActivity chooser;

    private Session() {
    }

    /** Logs in through the login form and picks the profile in row {@code profile} of the chooser. */
    static MainActivity signIn(String login, String password, int profile) {
        AppHost.serve();
        // A new process: nothing in memory from an earlier test's session.
        User.access_token = "";
        User.deviceId = "";
        User.current_profile = null;
        User.subscriptions = null;
        Garbage.packets = null;
        Garbage.returnedFromPlayer = false;
        Garbage.reload_video_rec = false;
        Activity launcher = AppHost.launch();
        // The launcher's notice that Play services are missing stays under the login screen.
        if (ShadowDialog.getLatestDialog() != null) ShadowDialog.getLatestDialog().dismiss();
        auth = AppHost.next(launcher);
        AppHost.waitFor("the login form", () -> auth.findViewById(R.id.content_frame).getVisibility() == View.VISIBLE);
        ((EditText) auth.findViewById(R.id.user_login)).setText(login);
        ((EditText) auth.findViewById(R.id.user_password)).setText(password);
        tap(auth.findViewById(R.id.action_button));
        chooser = AppHost.next(started(auth, "the profile chooser"));
        ListView profiles = chooser.findViewById(R.id.profileList);
        AppHost.waitFor("the profiles", () -> profiles.getAdapter().getCount() > 1);
        shadowOf(profiles).performItemClick(profile);
        return AppHost.next(started(chooser, "the main screen"));
    }

    /**
     * A tap: the click, then the main looper runs, as on a phone (ButterKnife's click listeners
     * ignore clicks until a posted runnable has run).
     */
    static void tap(View view) {
        view.performClick();
        AppHost.idle();
    }

    /** Types on the keyboard into a field, key by key (digits, and '<' for delete). */
    static void type(View field, String keys) {
        for (char c : keys.toCharArray()) {
            int code = c == '<' ? KeyEvent.KEYCODE_DEL : KeyEvent.KEYCODE_0 + (c - '0');
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        AppHost.idle();
    }

    /** The settings page (MainActivity's page -1) of the main screen, loaded. */
    static MainActivity settings(MainActivity main) {
        tap(main.findViewById(R.id.toProfileImg));
        AppHost.waitFor("the settings", () -> main.findViewById(R.id.current_packet) != null
                && ((TextView) main.findViewById(R.id.current_packet)).getText().length() > 0);
        return main;
    }

    /** The dialog on top, once one shows. */
    static Dialog dialog() {
        AppHost.waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The message of the dialog on top. */
    static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE, ...) of the dialog on top. */
    static void press(int which) {
        Dialog d = dialog();
        tap(d instanceof AlertDialog ? ((AlertDialog) d).getButton(which) : ((android.app.AlertDialog) d).getButton(which));
    }

    /**
     * What the server answers for GET /v2{path}, e.g. "/users/self", with the signed-in user's
     * token unless the path carries one.
     */
    static String server(String path) {
        if (!path.contains("access_token=")) path += (path.contains("?") ? "&" : "?") + "access_token=" + User.access_token;
        try {
            URL url = new URL("http://localhost:" + AppHost.PORT + "/v2" + path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            try (in) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until {@code from} has started another activity, and returns {@code from}. */
    static <T extends Activity> T started(T from, String what) {
        AppHost.waitFor(what, () -> shadowOf(from).peekNextStartedActivity() != null);
        return from;
    }
}
