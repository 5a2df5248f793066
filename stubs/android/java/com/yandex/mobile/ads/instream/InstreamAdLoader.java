package com.yandex.mobile.ads.instream;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Yandex Mobile Ads SDK (an ad service that can't be had here): 
 * the ad network is not reachable, so every request is answered, later on the main thread as the
 * SDK does, with a failure (to the listener set by then or, if none is, to the next one set) and
 * the caller goes on without these ads.
 */
public final class InstreamAdLoader {
    private InstreamAdLoadListener listener;
    /** An answer that came before any listener was set (the callers set theirs after loading). */
    private String unanswered;

    public InstreamAdLoader(Context context) {
    }

    public synchronized void setInstreamAdLoadListener(InstreamAdLoadListener listener) {
        this.listener = listener;
        if (unanswered != null) {
            String message = unanswered;
            unanswered = null;
            new Handler(Looper.getMainLooper()).post(() -> listener.onInstreamAdFailedToLoad(message));
        }
    }

    public void loadInstreamAd(Context context, InstreamAdRequestConfiguration configuration) {
        new Handler(Looper.getMainLooper()).post(() -> answer("No ad for page " + configuration.getPageId()));
    }

    private synchronized void answer(String message) {
        if (listener != null) listener.onInstreamAdFailedToLoad(message);
        else unanswered = message;
    }
}
