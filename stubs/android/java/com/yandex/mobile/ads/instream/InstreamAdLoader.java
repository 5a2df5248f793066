package com.yandex.mobile.ads.instream;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Yandex Mobile Ads SDK (an ad service that can't be had here): 
 * the ad network is not reachable, so every request is answered, later on the main thread as the
 * SDK does, with a failure and the caller goes on without these ads.
 */
public final class InstreamAdLoader {
    private InstreamAdLoadListener listener;

    public InstreamAdLoader(Context context) {
    }

    public void setInstreamAdLoadListener(InstreamAdLoadListener listener) {
        this.listener = listener;
    }

    public void loadInstreamAd(Context context, InstreamAdRequestConfiguration configuration) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onInstreamAdFailedToLoad("No ad for page " + configuration.getPageId());
            }
        });
    }
}
