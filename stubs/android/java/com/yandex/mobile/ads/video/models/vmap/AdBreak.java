package com.yandex.mobile.ads.video.models.vmap;

/**
 * Stand-in for the Yandex Mobile Ads SDK (an ad service that can't be had here): 
 * a VMAP ad break and the id of its ad source.
 */
public final class AdBreak {
    private final String breakId;
    private final AdSource adSource;

    public AdBreak(String breakId, AdSource adSource) {
        this.breakId = breakId;
        this.adSource = adSource;
    }

    public String getBreakId() {
        return breakId;
    }

    public AdSource getAdSource() {
        return adSource;
    }

    public static final class AdSource {
        private final String id;

        public AdSource(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
