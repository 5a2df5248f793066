/*
 * Callback contract a player reports playback events through; VideoPanelPresenter's nested
 * listener maps each event onto the panel and onto its own Callbacks.
 */
package ru.welsavia.channelone.tv1player.player;

/**
 * Playback events of a {@link VideoPlayer}; times are in milliseconds.
 */
public interface PlayerCallbacks {
    /**
     * Duration comes before position here, while VideoPanel.setTimeInfo takes current before
     * total.
     */
    void updateTimeInfo(int duration, int currentPosition);

    void updateBufferingInfo(int bufferingLevel);

    void onStarted();

    void onResume();

    void onPause();

    void onPlaybackComplete();

    void onSeekComplete();

    void onStartSeek();

    void onError(Exception ex);

    void onMute(boolean isMuted);

    void onPreparing();

    void onPrepared();

    void onTimeLineChanged(long timestamp);
}
