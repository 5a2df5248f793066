package com.yandex.mobile.ads.video;

import com.yandex.mobile.ads.video.models.vmap.AdBreak;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Yandex Mobile Ads SDK (an ad service that can't be had here): 
 * the request of the VAST document of an ad break.
 */
public final class VastRequestConfiguration {
    private final AdBreak adBreak;

    private VastRequestConfiguration(AdBreak adBreak) {
        this.adBreak = adBreak;
    }

    public AdBreak getAdBreak() {
        return adBreak;
    }

    public static final class Builder {
        private final AdBreak adBreak;
        private final Map<String, String> parameters = new HashMap<>();

        public Builder(AdBreak adBreak) {
            this.adBreak = adBreak;
        }

        public Builder setParameters(Map<String, String> parameters) {
            this.parameters.putAll(parameters);
            return this;
        }

        public VastRequestConfiguration build() {
            return new VastRequestConfiguration(adBreak);
        }
    }
}
