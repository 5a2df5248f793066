package ru.ag.a24htv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.ag.a24htv.AuthorizationActivities.AuthorizationActivity;

/**
 * The start of the TV app as a phone starts it; it also prints what the first screen shows, which
 * is what the README's start command runs.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherOpensTheLoginScreen() {
        AppHost.serve();
        assertEquals("okstv", Application24htv.app_name);
        Activity launcher = AppHost.launch();
        assertTrue(launcher instanceof LaunchActivity);

        AuthorizationActivity login = AppHost.next(launcher);
        // The form shows once the network check has answered.
        AppHost.waitFor("the login form", () -> login.findViewById(R.id.content_frame).getVisibility() == View.VISIBLE);
        System.out.println(AppHost.describe(login));
        assertEquals(View.VISIBLE, login.findViewById(R.id.user_login).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.user_password).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.action_button).getVisibility());
    }
}
