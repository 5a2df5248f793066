package com.yandex.mobile.ads.video.models.ad;

import java.util.List;

/**
 * Stand-in for the Yandex Mobile Ads SDK (an ad service that can't be had here): 
 * a loaded video ad.
 */
public final class VideoAd {
    private final List<Creative> creatives;

    public VideoAd(List<Creative> creatives) {
        this.creatives = creatives;
    }

    public List<Creative> getCreatives() {
        return creatives;
    }
}
