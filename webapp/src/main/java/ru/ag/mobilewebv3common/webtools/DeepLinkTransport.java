/*
 * Exposes deep link state to the page's JavaScript and lets native code tell the page about new
 * deep links. The constructor keeps the latest instance in a static field, which newDeeplink uses
 * to call DeepLinkEvent.onNewDeeplink() on the UI thread. get returns deep links that are not
 * notifications as JSON; a notification link is run natively, and the page is signalled through
 * PushManager instead.
 */
package ru.ag.mobilewebv3common.webtools;

import ag.a24h.Managers.DeepLinkManger;
import ag.common.tools.WinTools;
import ag.common.wrapper.NotificationWrapper;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;

public class DeepLinkTransport extends WebClass {
    private final static String TAG = "ru.ag.mobilewebv3common.webtools.DeepLinkTransport";

    private static DeepLinkTransport deepLinkTransport;

    public DeepLinkTransport(final Activity context, final WebView webView) {
        super(context, webView);
        deepLinkTransport = this;
    }

    @JavascriptInterface
    public boolean exist() {
        Activity activity = WinTools.CurrentActivity();
        if (activity != null) {
            // When the current activity's intent holds a deep link, it is run straight away; the
            // callback only logs.
            boolean result = DeepLinkManger.exist(WinTools.CurrentActivity().getIntent());
            Log.i(TAG, "DeepLinkManger: " + result);

            if (result)
                DeepLinkManger.run(activity.getIntent(), activity, new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "newDeeplink ");
                    }
                });
            return result;
        }
        return false;
    }

    @JavascriptInterface
    public String get() {
        DeepLinkManger.DeepTask deepLink = DeepLinkManger.get();
        if (deepLink != null) {
            Log.i(TAG, "notification: " + deepLink.type);
            // Only deep links that are not notifications are returned to the page as JSON.
            if (!deepLink.type.equals("notification")) {
                String deepLinkString = new Gson().toJson(DeepLinkManger.get());
                Log.i(TAG, "deepLink: " + deepLinkString);
                return deepLinkString;
            } else {
                Activity activity = WinTools.CurrentActivity();
                if (activity != null) {
                    // A notification link returns null to the page; after running the link, the
                    // new-push event is posted 100 ms later.
                    DeepLinkManger.run(activity.getIntent(), activity, () -> {
                    });
                    Log.i(TAG, "size: " + NotificationWrapper.getNotificationStorage().size());
                    new Handler().postDelayed(PushManager::collNewPushNotification, 100);
                }
            }
        }
        return null;
    }

    public static void newDeeplink() {
        if (deepLinkTransport != null) {
            Log.i(TAG, "newDeeplink");
            // loadUrl must run on the UI thread. Nothing happens if no instance has been
            // constructed yet.
            deepLinkTransport.mContext.runOnUiThread(() -> deepLinkTransport.webView.loadUrl("javascript:DeepLinkEvent.onNewDeeplink()"));
        }
    }
}
