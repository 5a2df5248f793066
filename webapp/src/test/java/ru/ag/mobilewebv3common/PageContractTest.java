package ru.ag.mobilewebv3common;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The local web front end (stubs/, served at R.string.url) defines what the app calls through
 * javascript: URLs, and calls the bridges the app installs. A WebView runs no script under
 * Robolectric, so the page is read as text.
 */
public class PageContractTest {
    @Test
    public void pageAnswersTheAppsCallsAndUsesItsBridges() throws Exception {
        String page = Files.readString(Path.of("../stubs/src/main/resources/web/index.html"));
        for (String defined : new String[]{"function setVisibility(", "window.autoFillCode =",
                "window.AndroidPushManagerEvent", "onNewPush:", "onAcceptedPush:",
                "window.DeepLinkEvent", "onNewDeeplink:", "window.PushTokenEvent", "onPushToken:"}) {
            assertTrue(defined, page.contains(defined));
        }
        for (String used : new String[]{"AndroidFunctions.", "AndroidPushManager.getPush(", "AndroidPushManager.delete(",
                "DeepLink.exist()", "DeepLink.get()", "PushToken.getToken()"}) {
            assertTrue(used, page.contains(used));
        }
    }
}
