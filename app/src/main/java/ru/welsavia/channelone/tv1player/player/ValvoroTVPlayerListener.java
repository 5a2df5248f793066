package ru.welsavia.channelone.tv1player.player;

/**
 * What the player tells the app: the player handle once playback starts, timeline and time zone
 * changes, adverts, panel clicks and errors.
 */
public interface ValvoroTVPlayerListener {

    void onInitValvoroTVPlayer(ValvoroTvPlayerApi valvoroTvPlayerApi);

    void onTimezoneChanged(String timezone);

    void onTimelineChanged(long timeline);

    void onAdvertValvoroTVPlayer(boolean isAdvertPlaying);

    void onPausedAdvertValvoroTVPlayer();

    void onSkipNext();

    void onSkipPrevious();

    void onSeek(int time);

    void onNextClick();

    void onPreviousClick();

    void onPauseClick();

    void onPlayClick();

    void onStopClick();

    void onQualityClick();

    void onErrorValvoroTVPlayer(String errorTitle, VideoPlayer.ErrorCode errorCode, boolean isFatal);

    void onPlaylistNext();

    void onMute(boolean isMuted);

    void onVideoResolutionChanged(int width, int height);
}
