package com.yandex.mobile.ads.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.video.models.vmap.Vmap;

/**
 * Stand-in for the Yandex Mobile Ads SDK (an ad service that can't be had here): 
 * the ad network is not reachable, so every VMAP request is answered, later on the main thread as
 * the SDK does, with a failure.
 */
public final class VmapLoader {
    private OnVmapLoadedListener listener;

    public VmapLoader(Context context) {
    }

    public void setOnVmapLoadedListener(OnVmapLoadedListener listener) {
        this.listener = listener;
    }

    public void loadVmap(Context context, VmapRequestConfiguration configuration) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onVmapFailedToLoad(new VmapError("No VMAP for page " + configuration.getPageId()));
            }
        });
    }

    public abstract static class OnVmapLoadedListener {
        public abstract void onVmapLoaded(Vmap vmap);

        public abstract void onVmapFailedToLoad(VmapError error);
    }
}
