package com.yandex.mobile.ads.video.models.ad;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Yandex Mobile Ads SDK (an ad service that can't be had here): 
 * a creative of a loaded video ad.
 */
public final class Creative {
    private final Map<String, List<String>> trackingEvents;
    private final long durationMillis;
    private final List<MediaFile> mediaFiles;
    private final String clickThroughUrl;

    public Creative(Map<String, List<String>> trackingEvents, long durationMillis, List<MediaFile> mediaFiles,
                    String clickThroughUrl) {
        this.trackingEvents = trackingEvents;
        this.durationMillis = durationMillis;
        this.mediaFiles = mediaFiles;
        this.clickThroughUrl = clickThroughUrl;
    }

    public Map<String, List<String>> getTrackingEvents() {
        return trackingEvents;
    }

    public long getDurationMillis() {
        return durationMillis;
    }

    public List<MediaFile> getMediaFiles() {
        return mediaFiles;
    }

    public String getClickThroughUrl() {
        return clickThroughUrl;
    }
}
