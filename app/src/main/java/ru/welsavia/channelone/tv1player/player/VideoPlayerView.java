/*
 * Declares the control and query side of a player. prepareVideo loads a source, and start, pause,
 * seekTo, stop, next and previous drive playback. Getters expose position, window index, duration,
 * buffering, bitrate, bandwidth, volume, qualities, captions and the last error. Subtitle and
 * timer switches complete the contract.
 */
package ru.welsavia.channelone.tv1player.player;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ui.PlayerView;

import java.util.List;

import ru.welsavia.channelone.tv1player.entities.Caption;
import ru.welsavia.channelone.tv1player.entities.DrmInfo;
import ru.welsavia.channelone.tv1player.entities.ErrorPlayer;
import ru.welsavia.channelone.tv1player.entities.Quality;
import ru.welsavia.channelone.tv1player.player.model.LoadControlsProperties;
import ru.welsavia.channelone.tv1player.player.model.SourceInfo;
import ru.welsavia.channelone.tv1player.player.model.VolumeState;
import ru.welsavia.channelone.tv1player.util.PlaybackPosition;

/**
 * Control and state of a {@link VideoPlayer}.
 */
public interface VideoPlayerView {
    long getBufferedPosition();

    int getBitrate();

    long getBandwidth();

    long getDuration();

    void setDisplay(PlayerView display);

    @NonNull
    VideoPlayer.State getCurrentState();

    /**
     * setState is public, so the value getCurrentState reports can be changed from outside the
     * player.
     */
    void setState(@NonNull VideoPlayer.State state);

    void sendTimeInfoToVideoPanel();

    VolumeState getVolumeState();

    boolean getBufferingSate();

    ErrorPlayer getLastError();

    @Nullable
    Quality getQuality();

    List<Quality> getAvailableQualities();

    List<Caption> getAvailableCaptions();

    void release();

    void start();

    void pause();

    void seekTo(long timeMs);

    void seekTo(PlaybackPosition position);

    void stop();

    void next();

    void previous();

    void setVolumeEnabled(boolean enabled);

    /**
     * Quality is Nullable both ways: getQuality may return null and setQuality accepts null.
     */
    boolean setQuality(@Nullable Quality quality);

    void setCaptions(Caption caption);

    /**
     * Every prepare passes the recreatePlayer flag and load control properties;
     * VideoPanelPresenter's start passes false for recreatePlayer.
     */
    void prepareVideo(Context context, boolean isLiveVideo, boolean recreatePlayer, SourceInfo sourceInfo,
                      @Nullable DrmInfo drmInfo, LoadControlsProperties bufferProperties);

    void disableTextSubtitle();

    void enableTextSubtitle();

    void startTimer();

    void stopTimer();

    long getCurrentPosition();

    int getCurrentWindowIndex();
}
