/*
 * Each advert slot type, pre-, mid-, pause- and post-roll, has its own started, paused, completed
 * and error callback; the started ones receive a text describing the advert. The other methods
 * report main video start, completion and errors, timeline updates as current time and duration,
 * panel button presses, mute changes, qualities to offer, blackout start and end, and the stream
 * player being turned off or on.
 */
package ru.welsavia.channelone.tv1player.player;

import java.util.List;

import ru.welsavia.channelone.tv1player.entities.Quality;

/**
 * What the player reports to the fragment: ad slots, main video progress, panel clicks, blackouts.
 */
public interface CompletionCallbacks {
    void onPauseRollPaused();

    void onPreRollPaused();

    void onPostRollPaused();

    void onPreRollStarted(String adTitle);

    void onPreRollCompleted();

    void onPreRollError();

    void onStartMainVideo();

    void onMainVideoPlaybackCompleted();

    void onMainVideoPlaybackError();

    void onPostRollStarted(String adTitle);

    void onPostRollCompleted();

    void onPostRollError();

    void onPauseRollStarted(String adTitle);

    void onPauseRollCompleted();

    void onPauseRollError();

    void onClickThrough(String clickThroughUrl);

    void showQualityControl(List<Quality> availableQualities);

    void onTimeLineChanged(long currentTime, long duration);

    void onMute(boolean muted);

    void onPlayClick();

    void onPauseClick();

    void onStopClick();

    void onNextClick();

    void onPreviousClick();

    void onSeek(int startVolume);

    void onQualityClick();

    void onMidRollStarted(String adTitle);

    void onMidRollPaused();

    void onMidRollCompleted();

    void onMidRollError();

    void onBlackoutStart(boolean isBlackoutForChannel);

    void onBlackoutFinish(boolean isBlackoutForChannel);

    void onStreamPlayerDisabled(boolean isNoAdContent);

    void onStreamPlayerEnabled(boolean isNoAdContent);
}
