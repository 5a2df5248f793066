package ru.ag.mobilewebv3common.webtools;

import android.app.Activity;
import android.webkit.WebView;

/**
 * Base of the JavaScript objects installed in the page: the activity and the web view they serve.
 */
public class WebClass {
    protected final Activity mContext;
    protected final WebView webView;

    public WebClass(Activity context, WebView webView) {
        mContext = context;
        this.webView = webView;
    }
}
