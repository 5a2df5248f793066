package com.yandex.mobile.ads.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.video.models.vmap.Vmap;

/**
 * Stand-in for the Yandex Mobile Ads SDK (an ad service that can't be had here): 
 * the ad network is not reachable, so every VMAP request is answered, later on the main thread as
 * the SDK does, with a failure, which goes to the listener set by then or, if none is, to the
 * next one set.
 */
public final class VmapLoader {
    private OnVmapLoadedListener listener;
    /** An answer that came before any listener was set (the callers set theirs after loading). */
    private VmapError unanswered;

    public VmapLoader(Context context) {
    }

    public synchronized void setOnVmapLoadedListener(OnVmapLoadedListener listener) {
        this.listener = listener;
        if (unanswered != null) {
            VmapError error = unanswered;
            unanswered = null;
            new Handler(Looper.getMainLooper()).post(() -> listener.onVmapFailedToLoad(error));
        }
    }

    public void loadVmap(Context context, VmapRequestConfiguration configuration) {
        new Handler(Looper.getMainLooper()).post(() -> answer(new VmapError("No VMAP for page " + configuration.getPageId())));
    }

    private synchronized void answer(VmapError error) {
        if (listener != null) listener.onVmapFailedToLoad(error);
        else unanswered = error;
    }

    public abstract static class OnVmapLoadedListener {
        public abstract void onVmapLoaded(Vmap vmap);

        public abstract void onVmapFailedToLoad(VmapError error);
    }
}
