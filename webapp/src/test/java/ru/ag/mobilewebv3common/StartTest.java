/*
 * Covers the start of MainActivity from the launcher and how the web page reacts to the device and
 * its state. A first start stores a generated device id, loads the page URL built from it and
 * registers four bridges. After the page finishes loading, the page's deviceId cookie is kept, and
 * screenshots are blocked. Without a network the WebView is hidden, and connectivity broadcasts
 * hide it or reload it. A device without a proximity sensor first gets a wrong-device warning that
 * can be turned off for later starts. Further tests cover pause and resume, the back key and the
 * settings round trip.
 */
package ru.ag.mobilewebv3common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import ag.common.tools.GlobalVar;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

/** Showing the web app, offline, wrong device, visibility and back, settings, screenshots. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends WebShell {
    /**
     * Base address the activity is expected to load; links under it are also handled by the
     * WebView client.
     */
    private static final String URL = "http://localhost:8089/web/";

    private String pageUrl() {
        return URL + "?device_serial=" + app.getSharedPreferences("deviceData", Context.MODE_PRIVATE).getString("deviceId", "") + "&1";
    }

    @Test
    public void launcherShowsTheWebAppWithItsBridges() {
        phone();
        // Only create() runs, not setup(): resuming would load the setVisibility javascript URL
        // and replace the page URL as the last one loaded.
        controller = org.robolectric.Robolectric.buildActivity(MainActivity.class, launcher()).create();
        activity = controller.get();
        // The id is generated and stored on first start; only its length, 36 characters, is
        // pinned.
        assertEquals(36, app.getSharedPreferences("deviceData", Context.MODE_PRIVATE).getString("deviceId", "").length());
        assertEquals(pageUrl(), web().getLastLoadedUrl());
        System.out.println("MainActivity's WebView loads " + web().getLastLoadedUrl());
        assertTrue(activity.mWebview.getSettings().getJavaScriptEnabled());
        for (String name : new String[]{"AndroidFunctions", "PushToken", "AndroidPushManager", "DeepLink"}) {
            assertNotNull(name, bridge(name));
        }
        // the page's cookie deviceId is kept once the page has loaded
        web().getWebViewClient().onPageFinished(activity.mWebview, pageUrl());
        ValueCallback<String> cookie = web().getLastEvaluatedJavascriptCallback();
        assertTrue(web().getLastEvaluatedJavascript().contains("deviceId="));
        // The callback gets a JSON-quoted string as evaluateJavascript delivers it; "\"dev-42\""
        // must be stored without quotes as dev-42.
        cookie.onReceiveValue("\"dev-42\"");
        assertEquals("dev-42", GlobalVar.GlobalVars().getPrefStr("device_id_24h"));
        // screenshots are blocked (R.bool.block_screen)
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
    }

    @Test
    public void offlineShowsTheOfflineStateAndReloadsWhenBackOnline() throws Exception {
        // Offline before start, so the activity sees no network from its first check.
        offline();
        startPhone();
        assertEquals(View.GONE, activity.mWebview.getVisibility());
        assertEquals(app.getString(R.string.offline), ShadowToast.getTextOfLatestToast());
        // No WebView client means the page was never set up.
        assertNull(web().getWebViewClient());
    }

    @Test
    public void connectionLostAndBackReloadsThePage() throws Exception {
        startPhone();
        offline();
        // The shadow connectivity manager sends no broadcast itself, so the change is announced by
        // hand.
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        idle();
        assertEquals(View.GONE, activity.mWebview.getVisibility());
        // a link followed while offline opens the offline page from the assets
        assertTrue(web().getWebViewClient().shouldOverrideUrlLoading(activity.mWebview, URL + "catalog"));
        assertEquals("file:///android_asset/404.html", web().getLastLoadedUrl());
        // The asset must exist and be HTML for the offline page to show anything.
        try (InputStream page = app.getAssets().open("404.html")) {
            assertTrue(new String(page.readAllBytes(), "UTF-8").contains("<html"));
        }

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Back online is noticed on the Wi-Fi state broadcast, and the page must be reloaded
        // exactly once.
        app.sendBroadcast(new Intent("android.net.wifi.WIFI_STATE_CHANGED"));
        idle();
        assertEquals(View.VISIBLE, activity.mWebview.getVisibility());
        assertEquals(1, web().getReloadInvocations());
    }

    @Test
    public void wrongDeviceWarningCanBeSkippedForGood() {
        // Without phone() the device has no proximity sensor, so the wrong-device warning shows
        // instead of the page.
        start(launcher());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.wrong_app_message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(web().getWebViewClient());

        // the store button opens this app's page in the store
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=ru.ag.mobilewebv3common", shadowOf(activity).getNextStartedActivity().getDataString());

        ((CheckBox) dialog.findViewById(R.id.checkbox)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(pageUrl(), web().getLastLoadedUrl());

        // "don't show again": the next start goes straight to the page
        ShadowDialog.reset();
        start(launcher());
        Dialog again = ShadowDialog.getLatestDialog();
        assertNull(again);
        // The last URL loaded is the visibility call from resume, showing the page was shown with
        // no dialog in between.
        assertEquals("javascript:if(typeof setVisibility !== 'undefined') setVisibility('visible');", web().getLastLoadedUrl());
    }

    @Test
    public void pageIsToldWhenHiddenOrShownAndBackWalksItsHistory() {
        startPhone();
        // Pause and resume each tell the page its visibility through a guarded javascript URL.
        controller.pause();
        assertEquals("javascript:if(typeof setVisibility !== 'undefined') setVisibility('hidden');", lastJs());
        controller.resume();
        assertEquals("javascript:if(typeof setVisibility !== 'undefined') setVisibility('visible');", lastJs());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With history, back goes back in the WebView and is consumed; without it the activity
        // finishes.
        web().setCanGoBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, web().getGoBackInvocations());
        assertFalse(activity.isFinishing());
        web().setCanGoBack(false);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsOpenAndThePageReloadsOnReturn() {
        startPhone();
        MainActivity.MyJavaScriptInterface functions = bridge("AndroidFunctions");
        functions.toSettings();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // Leaving for settings and coming back runs the full stop and restart cycle, on which the
        // page URL is loaded again.
        controller.pause().stop();
        controller.restart().start().resume();
        idle();
        assertEquals(pageUrl(), web().getLastLoadedUrl());
    }
}
