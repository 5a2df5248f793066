/*
 * No page script runs, so the tests call the shell's WebViewClient, WebChromeClient and
 * AndroidFunctions bridge directly. They read the effects through Robolectric shadows: started
 * intents, the decor view, the requested orientation and the last javascript: URL.
 */
package ru.ag.mobilewebv3common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Routing links out of the page, fullscreen video and picture-in-picture. */
@RunWith(RobolectricTestRunner.class)
public class LinksAndVideoTest extends WebShell {

    /**
     * Asserts shouldOverrideUrlLoading's verdict against leavesPage, with the url as the failure
     * message, then pops the next intent the application started. Popping keeps each call from
     * seeing an earlier one, and null means nothing was started.
     */
    private Intent follow(String url, boolean leavesPage) {
        WebViewClient client = web().getWebViewClient();
        assertEquals(url, leavesPage, client.shouldOverrideUrlLoading(activity.mWebview, url));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void linksLeaveThePageForTheAppsThatHandleThem() {
        startPhone();
        assertEquals(Intent.ACTION_DIAL, follow("tel:+70000000000", true).getAction());
        assertEquals("mailto:support@localhost", follow("mailto:support@localhost", true).getDataString());
        // A PDF on the page's own host still leaves, unlike the plain page path below.
        assertEquals("http://localhost:8089/web/offer.pdf", follow("http://localhost:8089/web/offer.pdf", true).getDataString());
        Intent messenger = follow("tg://resolve?domain=support", true);
        // A custom scheme goes out as a browsable intent.
        assertTrue(messenger.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(Intent.ACTION_VIEW, follow("https://kaspi.kz/pay", true).getAction());
        assertNull(follow("http://localhost:8089/web/catalog", false));

        // AndroidFunctions.openUrlInApp: a Custom Tab, http:// added when the scheme is missing
        MainActivity.MyJavaScriptInterface functions = bridge("AndroidFunctions");
        functions.openUrlInApp("localhost:8089/web/");
        // The tab is started from the activity, so the activity's shadow holds it, not the
        // application's; the session extra marks it as a Custom Tab.
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("http://localhost:8089/web/"), tab.getData());
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
    }

    @Test
    public void phoneLinkWithoutADialerAppStaysInTheShell() {
        startPhone();
        // With resolution checked, starting an intent nobody handles throws
        // ActivityNotFoundException. The link still counts as handled, nothing is started and the
        // activity keeps running.
        shadowOf(app).checkActivities(true);
        assertNull(follow("tel:+70000000000", true));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void videoGoesFullscreenAndIntoPictureInPicture() {
        startPhone();
        WebChromeClient chrome = web().getWebChromeClient();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View video = new View(activity);
        boolean[] hidden = {false};
        // The callback flips the flag so the test can see onHideCustomView invoke it.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertSame(decor, video.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // Compared as an exact flag set; after disableFullscreen below, the flags drop back to 0.
        assertEquals(3846, decor.getSystemUiVisibility());
        assertNotNull(chrome.getDefaultVideoPoster());
        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertTrue(hidden[0]);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

        // protected media (DRM) is allowed
        String[] wanted = {PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID};
        String[][] granted = {null};
        // The stub records whatever array grant receives; deny leaves it null, so the check fails
        // if the request is refused.
        chrome.onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("http://localhost:8089"); }
            public String[] getResources() { return wanted; }
            public void grant(String[] resources) { granted[0] = resources; }
            public void deny() { }
        });
        assertArrayEquals(wanted, granted[0]);

        MainActivity.MyJavaScriptInterface functions = bridge("AndroidFunctions");
        functions.enableFullscreen();
        // idle() runs the main-looper work the bridge queued before the flags are read.
        idle();
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        functions.disableFullscreen();
        idle();
        assertEquals(0, decor.getSystemUiVisibility());

        functions.enterPIP();
        assertTrue(activity.isInPictureInPictureMode());
        assertTrue(functions.checkPIP());
        // in picture-in-picture the video keeps playing: the page is not told it is hidden
        String before = lastJs();
        controller.pause();
        assertEquals(before, lastJs());
        functions.exitPIP();
        assertFalse(functions.checkPIP());
        // Leaving picture-in-picture starts the activity with only the reorder-to-front flag,
        // bringing the existing instance forward instead of creating a new one.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, shadowOf(activity).getNextStartedActivity().getFlags());
    }
}
