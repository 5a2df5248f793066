/*
 * Implements every callback of ValvoroTVPlayerListener with an empty body, so any event the player
 * reports, from initialisation and timeline changes through button clicks and errors to video size
 * changes, has no effect.
 */
package ru.welsavia.channelone.tv1player.player;

/**
 * The listener used until the app sets its own: it ignores everything.
 */
public class EmptyValvoroTvPlayerListener implements ValvoroTVPlayerListener {
    /**
     * The player API handed over at initialisation is not kept, so nothing here can call back into
     * the player.
     */
    @Override public void onInitValvoroTVPlayer(ValvoroTvPlayerApi valvoroTvPlayerApi) { }
    @Override public void onTimezoneChanged(String timezone) { }
    @Override public void onTimelineChanged(long timeline) { }
    @Override public void onAdvertValvoroTVPlayer(boolean isAdvertPlaying) { }
    @Override public void onPausedAdvertValvoroTVPlayer() { }
    @Override public void onSkipNext() { }
    @Override public void onSkipPrevious() { }
    @Override public void onSeek(int time) { }
    @Override public void onNextClick() { }
    @Override public void onPreviousClick() { }
    @Override public void onPauseClick() { }
    @Override public void onPlayClick() { }
    @Override public void onStopClick() { }
    @Override public void onQualityClick() { }
    /**
     * Errors, fatal or not, are dropped as well; nothing is logged.
     */
    @Override public void onErrorValvoroTVPlayer(String errorTitle, VideoPlayer.ErrorCode errorCode, boolean isFatal) { }
    @Override public void onPlaylistNext() { }
    @Override public void onMute(boolean isMuted) { }
    @Override public void onVideoResolutionChanged(int width, int height) { }
}
