package com.google.android.exoplayer2.ext.cast;

/**
 * Stand-in for the ExoPlayer cast extension's listener (the extension is not served): told when a
 * cast session starts and ends.
 */
public interface SessionAvailabilityListener {
    void onCastSessionAvailable();

    void onCastSessionUnavailable();
}
