package com.yandex.mobile.ads.instream;

/**
 * Stand-in for the Yandex Mobile Ads SDK (an ad service that can't be had here): 
 * the result of an instream ad request.
 */
public interface InstreamAdLoadListener {
    void onInstreamAdLoaded(InstreamAd instreamAd);

    void onInstreamAdFailedToLoad(String reason);
}
