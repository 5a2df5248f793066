package com.yandex.mobile.ads.video;

/**
 * Stand-in for the Yandex Mobile Ads SDK (an ad service that can't be had here): 
 * the request of a VMAP document for a page.
 */
public final class VmapRequestConfiguration {
    private final String pageId;

    private VmapRequestConfiguration(String pageId) {
        this.pageId = pageId;
    }

    public String getPageId() {
        return pageId;
    }

    public static final class Builder {
        private final String pageId;

        public Builder(String pageId) {
            this.pageId = pageId;
        }

        public VmapRequestConfiguration build() {
            return new VmapRequestConfiguration(pageId);
        }
    }
}
