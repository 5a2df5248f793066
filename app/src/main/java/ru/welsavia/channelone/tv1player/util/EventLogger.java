/*
 * Implements three ExoPlayer listener interfaces, so one instance can be attached as player,
 * metadata and media source listener. Each handled event is written through Loggi, which drops
 * everything while disabled. Only state changes, player errors, metadata and load errors are
 * overridden; the other callbacks keep their default empty behaviour.
 */
package ru.welsavia.channelone.tv1player.util;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.io.IOException;

/**
 * Writes the player's events, loads and metadata to {@link Loggi}.
 */
public class EventLogger implements Player.EventListener, MetadataOutput, MediaSourceEventListener {
    private static final String TAG = "EventLogger";
    private final DefaultTrackSelector trackSelector;

    public EventLogger(DefaultTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        // The state is logged as ExoPlayer's raw integer constant, not as a name.
        Loggi.d(TAG, "state " + state);
    }

    @Override
    public void onPlayerError(@NonNull ExoPlaybackException error) {
        Loggi.e(TAG, error);
    }

    @Override
    public void onMetadata(@NonNull Metadata metadata) {
        Loggi.d(TAG, "metadata " + metadata);
    }

    @Override
    public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, @NonNull LoadEventInfo loadEventInfo,
                            @NonNull MediaLoadData mediaLoadData, @NonNull IOException error, boolean wasCanceled) {
        // The failing URI goes in the message and the IOException as the throwable; wasCanceled is
        // not logged.
        Loggi.e(TAG + " load error " + loadEventInfo.uri, error);
    }
}
