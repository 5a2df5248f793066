package com.yandex.mobile.ads.instream;

import com.yandex.mobile.ads.instream.model.b;

import java.util.List;

/**
 * Stand-in for the Yandex Mobile Ads SDK (an ad service that can't be had here): 
 * a loaded instream ad block and its breaks.
 */
public final class InstreamAd {
    private final List<b> adBreaks;

    public InstreamAd(List<b> adBreaks) {
        this.adBreaks = adBreaks;
    }

    public List<b> getAdBreaks() {
        return adBreaks;
    }
}
