/*
 * Declares the control surface the app drives the player through: start hands over one playback
 * session, and the other methods pause, resume, seek, query state and quality, and register
 * listeners. Most listener setters take the same VideoPlayer listener types that
 * VideoPlayerCallbacks declares. Further setters cover fullscreen, seek permission, visibility,
 * item changes, casting, buffering and ads. The two nested interfaces carry item changes and
 * seek-permission changes.
 */
package ru.welsavia.channelone.tv1player.player;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.ui.PlayerView;

import java.util.Date;

import ru.welsavia.channelone.tv1player.entities.Item;
import ru.welsavia.channelone.tv1player.entities.Quality;
import ru.welsavia.channelone.tv1player.epg.EpgProvider;
import ru.welsavia.channelone.tv1player.player.model.PlayerDataSource;
import ru.welsavia.channelone.tv1player.player.model.ValvoroPlayerMetaInfo;
import ru.welsavia.channelone.tv1player.player.model.VolumeState;
import ru.welsavia.channelone.tv1player.tracker.internal.ValvoroStatiscticCallbacks;
import ru.welsavia.channelone.tv1player.widget.OnFullScreenChangeListener;
import ru.welsavia.channelone.tv1player.widget.OnVisibilityChangeListener;
import ru.welsavia.channelone.tv1player.widget.ValvoroPlayerToolbarListener;

/**
 * The player handle given to the app by {@link ValvoroTVPlayerListener#onInitValvoroTVPlayer}:
 * playback control, state, quality and listeners of the live stream player.
 */
public interface ValvoroTvPlayerApi extends StatisticMethods {

    /**
     * One call takes everything a playback session uses: the source, completion callbacks,
     * statistics callbacks, an EPG provider and a flag for hiding the video.
     */
    void start(PlayerDataSource playerDataSource,
               CompletionCallbacks completionCallbacks,
               boolean isNeedToHideVideo,
               ValvoroStatiscticCallbacks valvoroStatiscticCallbacks,
               EpgProvider epgProvider);

    void stop();

    void resume();

    void pause();

    void showMainVideo(boolean muteBeforePlay, boolean needDetachRootPanel);

    void setDisplay(PlayerView videoContainer);

    void setVolumeEnabled(boolean enabled);

    /**
     * seekTo takes a long time, and getCurrentPlaybackPosition and getDuration return long, unlike
     * the int times in PlayerCallbacks.
     */
    void seekTo(long time);

    long getCurrentPlaybackPosition();

    int getCurrentWindowIndex();

    ValvoroPlayerMetaInfo getMetaInfo();

    /**
     * getState is marked NonNull, so callers may switch on its result without a null check.
     */
    @NonNull
    VideoPlayer.State getState();

    Date getCurrentTime();

    long getDuration();

    VolumeState getVolumeState();

    void setItem(Item item);

    Item getItem();

    /**
     * setQuality returns a boolean result, as VideoPlayerView.setQuality does, and getQuality
     * reads the current quality back.
     */
    boolean setQuality(Quality quality);

    Quality getQuality();

    boolean getFullScreenState();

    boolean getSeekState();

    String getTitle();

    void setOnStateChangedListener(VideoPlayer.OnStateChangedListener listener);

    void setOnVolumeChangedListener(VideoPlayer.OnVolumeChangedListener listener);

    /**
     * Unlike the other setters this one takes no argument, so the listener it installs comes from
     * the implementation itself.
     */
    void setInternalOnBufferingChangedListener();

    void setToolbarListener(ValvoroPlayerToolbarListener listener);

    void setOnBufferingChangedListener(VideoPlayer.OnBufferingChangedListener listener);

    void setOnTimeUpdateListener(VideoPlayer.OnTimeUpdateListener listener);

    void setCallbacksListener(PlayerCallbacks listener);

    void setOnMetadataChangeListener(VideoPlayer.OnMetadataChangeListener listener);

    void setOnDurationChangeListener(VideoPlayer.OnDurationChangeListener listener);

    void setOnSeekingListener(VideoPlayer.OnSeekingListener listener);

    void setOnErrorListener(VideoPlayer.OnErrorListener listener);

    void setOnQualityChangeListener(VideoPlayer.OnQualityChangeListener listener);

    void setOnFetchAvailableQualitiesListener(VideoPlayer.OnFetchAvailableQualitiesListener listener);

    void setOnCaptionsChangeListener(VideoPlayer.OnCaptionsChangeListener listener);

    void setOnCaptionsAvailableListener(VideoPlayer.OnCaptionsAvailableListener listener);

    void setOnSkipNextListener(VideoPlayer.OnSkipNextListener listener);

    void setOnSkipPreviousListener(VideoPlayer.OnSkipPreviousListener listener);

    void setOnFullScreenChangeListener(OnFullScreenChangeListener listener);

    void setOnSeekAllowedChangeListener(OnSeekAllowedChangeListener listener);

    void setOnVisibilityChangeListener(OnVisibilityChangeListener listener);

    void setOnItemChangeListener(OnItemChangeListener listener);

    void setOnChromeCastStateAvailableListener(ValvoroTVPlayer.OnChromeCastStateChangedListener listener);

    void setBufferingPlayerListener(BufferingPlayerListener listener);

    void setAdEventsListener(AdEventsListener listener);

    /**
     * Despite its name this registers a resolution listener, matching the method of the same name
     * in VideoPlayerCallbacks.
     */
    void onVideoResolutionChangedListener(VideoPlayer.OnVideoResolutionChangedListener listener);

    interface OnItemChangeListener {
        /**
         * The method name starts with a capital letter, so implementers must override it exactly
         * as OnItemChange.
         */
        void OnItemChange(Item item);
    }

    interface OnSeekAllowedChangeListener {
        void onSeekAllowedChange(boolean isSeekAllowed);
    }
}
