package com.yandex.mobile.ads.instream.model;

/**
 * Stand-in for the Yandex Mobile Ads SDK (an ad service that can't be had here): 
 * an instream media file and its skip settings.
 */
public final class MediaFile {
    private final SkipInfo skipInfo;

    public MediaFile(SkipInfo skipInfo) {
        this.skipInfo = skipInfo;
    }

    public SkipInfo getSkipInfo() {
        return skipInfo;
    }

    public static final class SkipInfo {
        private final boolean skippable;
        private final long skipOffset;

        public SkipInfo(boolean skippable, long skipOffset) {
            this.skippable = skippable;
            this.skipOffset = skipOffset;
        }

        public boolean isSkippable() {
            return skippable;
        }

        public long getSkipOffset() {
            return skipOffset;
        }
    }
}
