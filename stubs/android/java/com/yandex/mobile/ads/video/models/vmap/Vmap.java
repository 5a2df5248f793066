package com.yandex.mobile.ads.video.models.vmap;

import java.util.List;

/**
 * Stand-in for the Yandex Mobile Ads SDK (an ad service that can't be had here): 
 * a loaded VMAP document.
 */
public final class Vmap {
    private final List<AdBreak> adBreaks;

    public Vmap(List<AdBreak> adBreaks) {
        this.adBreaks = adBreaks;
    }

    public List<AdBreak> getAdBreaks() {
        return adBreaks;
    }
}
