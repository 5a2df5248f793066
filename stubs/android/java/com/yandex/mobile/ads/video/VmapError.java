package com.yandex.mobile.ads.video;

/**
 * Stand-in for the Yandex Mobile Ads SDK (an ad service that can't be had here): 
 * why a VMAP document could not be loaded.
 */
public final class VmapError {
    private final String description;

    public VmapError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
