package com.yandex.mobile.ads.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.video.models.ad.VideoAd;

import java.util.List;

/**
 * Stand-in for the Yandex Mobile Ads SDK (an ad service that can't be had here): 
 * the ad network is not reachable, so every ad request is answered, later on the main thread as
 * the SDK does, with a failure.
 */
public final class VideoAdLoader {
    private OnVideoAdLoadedListener listener;

    public VideoAdLoader(Context context) {
    }

    public void setOnVideoAdLoadedListener(OnVideoAdLoadedListener listener) {
        this.listener = listener;
    }

    public void loadAd(Context context, VastRequestConfiguration configuration) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onVideoAdFailedToLoad(new VideoAdError("No ad for break "
                        + configuration.getAdBreak().getBreakId()));
            }
        });
    }

    public abstract static class OnVideoAdLoadedListener {
        public abstract void onVideoAdLoaded(List<VideoAd> videoAds);

        public void onRawVideoAdLoaded(String rawResponse) {
        }

        public abstract void onVideoAdFailedToLoad(VideoAdError error);
    }
}
