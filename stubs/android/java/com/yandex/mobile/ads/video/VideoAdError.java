package com.yandex.mobile.ads.video;

/**
 * Stand-in for the Yandex Mobile Ads SDK (an ad service that can't be had here): 
 * why a video ad could not be loaded.
 */
public final class VideoAdError {
    private final String description;

    public VideoAdError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
