/*
 * Declares registration points for each event kind a player raises: one setter per VideoPlayer
 * listener type, plus setCallbacksListener for the combined PlayerCallbacks contract.
 * ValvoroTvPlayerApi repeats these signatures. VideoPanelPresenter calls setCallbacksListener of
 * the same name on its VideoPlayer.
 */
package ru.welsavia.channelone.tv1player.player;

/**
 * The listeners a {@link VideoPlayer} reports to.
 */
public interface VideoPlayerCallbacks {
    void setOnSkipNextListener(VideoPlayer.OnSkipNextListener listener);

    void setOnSkipPreviousListener(VideoPlayer.OnSkipPreviousListener listener);

    /**
     * Registers a listener despite the on prefix, and ValvoroTvPlayerApi keeps the same name.
     */
    void onVideoResolutionChangedListener(VideoPlayer.OnVideoResolutionChangedListener listener);

    void setCallbacksListener(PlayerCallbacks listener);

    void setOnMetadataChangeListener(VideoPlayer.OnMetadataChangeListener listener);

    void setOnStateChangedListener(VideoPlayer.OnStateChangedListener listener);

    void setOnVolumeChangedListener(VideoPlayer.OnVolumeChangedListener listener);

    void setOnBufferingChangedListener(VideoPlayer.OnBufferingChangedListener listener);

    void setOnTimeUpdateListener(VideoPlayer.OnTimeUpdateListener listener);

    void setOnDurationChangeListener(VideoPlayer.OnDurationChangeListener listener);

    void setOnSeekingListener(VideoPlayer.OnSeekingListener listener);

    void setOnErrorListener(VideoPlayer.OnErrorListener listener);

    void setOnQualityChangeListener(VideoPlayer.OnQualityChangeListener listener);

    void setOnFetchAvailableQualitiesListener(VideoPlayer.OnFetchAvailableQualitiesListener listener);

    void setOnCaptionsChangeListener(VideoPlayer.OnCaptionsChangeListener listener);

    void setOnCaptionsAvailableListener(VideoPlayer.OnCaptionsAvailableListener listener);
}
