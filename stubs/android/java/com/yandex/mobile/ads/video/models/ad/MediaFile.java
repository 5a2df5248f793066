package com.yandex.mobile.ads.video.models.ad;

/**
 * Stand-in for the Yandex Mobile Ads SDK (an ad service that can't be had here): 
 * a media file of a loaded video ad.
 */
public final class MediaFile {
    private final String id;
    private final String uri;
    private final String mimeType;
    private final int width;
    private final int height;
    private final int bitrate;

    public MediaFile(String id, String uri, String mimeType, int width, int height, int bitrate) {
        this.id = id;
        this.uri = uri;
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
    }

    public String getId() {
        return id;
    }

    public String getUri() {
        return uri;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getBitrate() {
        return bitrate;
    }
}
