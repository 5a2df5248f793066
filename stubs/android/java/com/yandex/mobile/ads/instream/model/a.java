package com.yandex.mobile.ads.instream.model;

import com.yandex.mobile.ads.video.models.ad.VideoAd;

/**
 * Stand-in for the Yandex Mobile Ads SDK (an ad service that can't be had here): 
 * one ad of an instream break with its media file (the SDK's own class name).
 */
public final class a {
    private final MediaFile mediaFile;
    private final VideoAd videoAd;

    public a(MediaFile mediaFile, VideoAd videoAd) {
        this.mediaFile = mediaFile;
        this.videoAd = videoAd;
    }

    public MediaFile c() {
        return mediaFile;
    }

    public VideoAd b() {
        return videoAd;
    }
}
