package ru.ag.mobilewebv3common.webtools;

import ag.common.tools.GlobalVar;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Hands the push token to the page: the page reads it with PushToken.getToken(), and a token that
 * arrives later is sent to PushTokenEvent.onPushToken(token).
 */
public class PushToken extends WebClass {
    private static final String TAG = "PushToken";
    private static PushToken pushToken;

    public PushToken(final Activity context, final WebView webView) {
        super(context, webView);
        pushToken = this;
    }

    @JavascriptInterface
    public String getToken() {
        return GlobalVar.GlobalVars().getPrefStr("push_token");
    }

    public static boolean collPushTokenEvent(String token) {
        if (pushToken == null) {
            Log.i(TAG, "collPushTokenEvent:skip");
            return false;
        }
        Log.i(TAG, "collPushTokenEvent:ok");
        pushToken.mContext.runOnUiThread(() -> pushToken.webView.loadUrl("javascript:PushTokenEvent.onPushToken(" + JSONObject.quote(token) + ")"));
        return true;
    }
}
