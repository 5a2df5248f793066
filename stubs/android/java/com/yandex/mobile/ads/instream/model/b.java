package com.yandex.mobile.ads.instream.model;

import com.yandex.mobile.ads.video.models.vmap.AdBreak;

/**
 * Stand-in for the Yandex Mobile Ads SDK (an ad service that can't be had here): 
 * an instream break entry: its ad and the break it belongs to (the SDK's own class name).
 */
public final class b {
    private final a ad;
    private final AdBreak adBreak;

    public b(a ad, AdBreak adBreak) {
        this.ad = ad;
        this.adBreak = adBreak;
    }

    public a a() {
        return ad;
    }

    public AdBreak c() {
        return adBreak;
    }
}
