/*
 * Wraps one ExoPlayer instance that plays DASH, HLS or progressive video, with optional DRM for
 * DASH. It exposes playback, volume, quality and caption controls and turns player events into its
 * own State values and listener calls. prepareVideo builds or reuses the player, its
 * DefaultTrackSelector and its load control, registers an event listener, then prepares a freshly
 * built media source. Most other methods need prepareVideo to have run first, since the player and
 * track selector are created there. While running, a main-thread Handler timer reports position
 * and UTC time once a second. Quality changes map a requested Quality to a video track by bitrate
 * band and pin it with a selection override.
 */
package ru.welsavia.channelone.tv1player.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Clock;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.ValvoroSDK;
import ru.welsavia.channelone.tv1player.entities.Caption;
import ru.welsavia.channelone.tv1player.entities.DrmInfo;
import ru.welsavia.channelone.tv1player.entities.ErrorPlayer;
import ru.welsavia.channelone.tv1player.entities.Quality;
import ru.welsavia.channelone.tv1player.entities.TrackIndex;
import ru.welsavia.channelone.tv1player.mappers.QualityMapperKt;
import ru.welsavia.channelone.tv1player.player.model.LoadControlsProperties;
import ru.welsavia.channelone.tv1player.player.model.SourceInfo;
import ru.welsavia.channelone.tv1player.player.model.VolumeState;
import ru.welsavia.channelone.tv1player.util.EventLogger;
import ru.welsavia.channelone.tv1player.util.Loggi;
import ru.welsavia.channelone.tv1player.util.PlaybackPosition;
import ru.welsavia.channelone.tv1player.util.StringUtils;
import ru.welsavia.channelone.tv1player.util.TimeUtils;

/**
 * VideoPlayer contains SimpleExoPlayer.
 * With VideoPlayer you can: <br>
 * - {@link #start()}<br>
 * - {@link #pause()} <br>
 * - {@link #stop()} <br>
 * - {@link #seekTo(long)} <br>
 * - {@link #seekTo(PlaybackPosition) } <br>
 * - {@link #setOnBufferingChangedListener(OnBufferingChangedListener)}<br>
 * - {@link #setOnVolumeChangedListener(OnVolumeChangedListener)}<br>
 * - {@link #setOnStateChangedListener(OnStateChangedListener)}<br>
 * - {@link #setOnTimeUpdateListener(OnTimeUpdateListener)}<br>
 * - {@link #setOnErrorListener(OnErrorListener)}<br>
 * - {@link #setCallbacksListener(PlayerCallbacks)}<br>
 * <p>
 * and etc.
 */
public class VideoPlayer implements VideoPlayerView, VideoPlayerCallbacks {
    private final static String TAG = VideoPlayer.class.getSimpleName();
    /**
     * Used as the HTTP user agent for media and DRM requests; when empty, prepareVideo derives one
     * from the app name through Util.getUserAgent.
     */
    private final String mExternalUserAgent;
    /**
     * Recreated together with the track selector whenever a new player is built. It is attached as
     * player listener, metadata output and media-source event listener.
     */
    private EventLogger eventLogger;
    /**
     * Assigned only in prepareVideo. The quality and caption methods and getBandwidth all read it,
     * so they require prepareVideo to have run.
     */
    private DefaultTrackSelector trackSelector;
    /**
     * Null before the first prepareVideo and again after release(), including release triggered by
     * a player error; most public methods do nothing when it is null.
     */
    private SimpleExoPlayer mExoPlayer;
    /**
     * Set by setDisplay. prepareVideo attaches each newly built player to this view, so it must be
     * non-null before the first prepareVideo.
     */
    private PlayerView mSimpleExoPlayerView;
    /**
     * One meter per VideoPlayer, shared by the player builder, the media data sources and the DRM
     * license requests. Bandwidth estimates therefore carry over when the player is recreated.
     */
    private final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter.Builder(null).build();
    /**
     * Kept so startAfterBehindLiveException can re-prepare the same source after the live window
     * has moved past the playback position.
     */
    private MediaSource currentMediaSource;

    public VideoPlayer(String userAgent) {
        this.mExternalUserAgent = userAgent;
    }

    /**
     * Starts as the shared no-op instance so every callback site can call it without a null check.
     */
    private PlayerCallbacks mVideoPlayerListener = mEmptyCallbacksListener;
    /**
     * Each listener field below starts as a no-op lambda and its setter ignores null, so these
     * fields are never null when invoked.
     */
    private OnMetadataChangeListener mOnMetadataChangeListener = (timestamp) -> {
    };
    private OnStateChangedListener mOnStateChangedListener = (state) -> {
    };
    private OnVolumeChangedListener mOnVolumeChangedListener = (enabled) -> {
    };
    private OnBufferingChangedListener mOnBufferingChangedListener = buffering -> {
    };
    private OnFetchAvailableQualitiesListener mOnFetchAvailableQualitiesListener = availableQualities -> {
    };
    private OnCaptionsAvailableListener mOnCaptionsAvailableListener = captions -> {
    };
    private OnCaptionsChangeListener mOnCaptionsChangeListener = enabled -> {
    };
    private OnDurationChangeListener mOnDurationChangeListener = duration -> {
    };
    private OnErrorListener mOnErrorListener = player -> {
    };
    private OnQualityChangeListener mOnQualityChangeListener = quality -> {
    };
    private OnSeekingListener mOnSeekingListener = seeking -> {
    };
    private OnSkipNextListener mOnNextListener = () -> {
    };
    private OnSkipPreviousListener mOnPreviousListener = () -> {
    };
    private OnVideoResolutionChangedListener mVideoResolutionChangedListener = (int width, int height) -> {
    };

    /**
     * Unlike the other listeners this one starts as null, which is why the timer checks it before
     * each call.
     */
    private OnTimeUpdateListener mOnTimeUpdateListener = null;

    /**
     * Static no-op implementation, used as the default and restored by setCallbacksListener(null).
     */
    private final static PlayerCallbacks mEmptyCallbacksListener = new PlayerCallbacks() {
        @Override
        public void updateTimeInfo(int duration, int currentPosition) {
        }

        @Override
        public void updateBufferingInfo(int bufferingLevel) {
        }

        @Override
        public void onStarted() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onPlaybackComplete() {
        }

        @Override
        public void onSeekComplete() {
        }

        @Override
        public void onStartSeek() {
        }

        @Override
        public void onError(Exception ex) {
        }

        @Override
        public void onMute(boolean isMuted) {
        }

        @Override
        public void onPreparing() {
        }

        @Override
        public void onPrepared() {
        }

        @Override
        public void onTimeLineChanged(long timestamp) {
        }
    };

    /**
     * Null means automatic adaptive selection; a non-null value is a quality the caller chose and
     * setQuality found in the available list.
     */
    @Nullable
    private Quality selectedQuality;
    /**
     * Bound to the main looper, so the timer ticks run on the main thread whichever thread calls
     * startTimer.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Written only through setState, which suppresses repeated notifications for the same value.
     */
    @NonNull
    private State mCurrentState = State.NULL;

    /**
     * True from the moment a source is handed to prepare until the first STATE_READY. While true,
     * buffering notifications are suppressed so the initial load is not reported as buffering.
     */
    private boolean isPreparing;
    private ErrorPlayer lastError;
    private boolean isBuffering = false;
    /**
     * Guards startTimer and stopTimer so the runnable is never posted twice or removed when not
     * pending.
     */
    private boolean isTimerStarted = false;

    /**
     * Each run reports duration and position to the callbacks listener and the current UTC time to
     * the time listener, then re-posts itself. The interval is therefore one second plus the run
     * time; stopTimer removes the pending post to end the loop.
     */
    private final Runnable mTimer = new Runnable() {
        @Override
        public void run() {
            sendTimeInfoToVideoPanel();
            if (mOnTimeUpdateListener != null) {
                mOnTimeUpdateListener.onTimeUpdate(TimeUtils.getUTCdatetimeAsDate());
            }
            mHandler.postDelayed(this, 1000);
        }
    };

    // ============================== Listeners ============================================

    /**
     * Set listener which will be notified when skipping to the next item is requested
     *
     * @param listener {@link OnSkipNextListener}
     */
    @Override
    public void setOnSkipNextListener(OnSkipNextListener listener) {
        // As in most setters here, a null argument leaves the previous listener in place rather
        // than clearing it.
        if (listener != null) this.mOnNextListener = listener;
    }

    /**
     * Set listener which will be notified when skipping to the previous item is requested
     *
     * @param listener {@link OnSkipPreviousListener}
     */
    @Override
    public void setOnSkipPreviousListener(OnSkipPreviousListener listener) {
        if (listener != null) this.mOnPreviousListener = listener;
    }

    /**
     * Set listener which will be notified about changes in size of video resolution
     *
     * @param listener {@link OnVideoResolutionChangedListener}
     */
    @Override
    public void onVideoResolutionChangedListener(OnVideoResolutionChangedListener listener) {
        if (listener != null) this.mVideoResolutionChangedListener = listener;
    }

    /**
     * Set listener which will be notified about video player callbacks
     *
     * @param listener {@link PlayerCallbacks}
     */
    @Override
    public void setCallbacksListener(PlayerCallbacks listener) {
        // Unlike the other setters, null here resets to the no-op callbacks instead of being
        // ignored.
        if (listener != null) {
            this.mVideoPlayerListener = listener;
        } else {
            this.mVideoPlayerListener = mEmptyCallbacksListener;
        }
    }

    /**
     * Set listener which will be notified about changes timestamp of current position
     *
     * @param listener {@link OnMetadataChangeListener}
     */
    @Override
    public void setOnMetadataChangeListener(OnMetadataChangeListener listener) {
        if (listener != null) this.mOnMetadataChangeListener = listener;
    }

    /**
     * Set listener which will be notified about changes in the state of video player
     *
     * @param listener {@link OnStateChangedListener}
     */
    @Override
    public void setOnStateChangedListener(OnStateChangedListener listener) {
        if (listener != null) this.mOnStateChangedListener = listener;
    }

    /**
     * Set listener which will be notified when the volume is enabled or muted
     *
     * @param listener {@link OnVolumeChangedListener}
     */
    @Override
    public void setOnVolumeChangedListener(OnVolumeChangedListener listener) {
        if (listener != null) this.mOnVolumeChangedListener = listener;
    }

    /**
     * Set listener which will be notified when the state of buffering is changed
     *
     * @param listener {@link OnBufferingChangedListener}
     */
    @Override
    public void setOnBufferingChangedListener(OnBufferingChangedListener listener) {
        if (listener != null) this.mOnBufferingChangedListener = listener;
    }

    /**
     * Set listener which will be notified every second with the current UTC time while the timer runs
     *
     * @param listener {@link OnTimeUpdateListener}
     */
    @Override
    public void setOnTimeUpdateListener(OnTimeUpdateListener listener) {
        // Once set, this listener cannot be cleared by passing null, so the timer keeps calling
        // it.
        if (listener != null) this.mOnTimeUpdateListener = listener;
    }

    /**
     * Set listener which will be notified about the duration of the content
     *
     * @param listener {@link OnDurationChangeListener}
     */
    @Override
    public void setOnDurationChangeListener(OnDurationChangeListener listener) {
        if (listener != null) this.mOnDurationChangeListener = listener;
    }

    /**
     * Set listener which will be notified about seeking in the state of video player
     *
     * @param listener {@link OnSeekingListener}
     */
    @Override
    public void setOnSeekingListener(OnSeekingListener listener) {
        if (listener != null) this.mOnSeekingListener = listener;
    }

    /**
     * Set listener which will be notified about errors of video player
     *
     * @param listener {@link OnErrorListener}
     */
    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        if (listener != null) this.mOnErrorListener = listener;
    }

    /**
     * Set listener which will be notified about chosen quality
     *
     * @param listener {@link OnQualityChangeListener}
     */
    @Override
    public void setOnQualityChangeListener(OnQualityChangeListener listener) {
        if (listener != null) this.mOnQualityChangeListener = listener;
    }

    /**
     * Set listener which will be notified about available qualities
     *
     * @param listener {@link OnFetchAvailableQualitiesListener}
     */
    @Override
    public void setOnFetchAvailableQualitiesListener(OnFetchAvailableQualitiesListener listener) {
        if (listener != null) {
            this.mOnFetchAvailableQualitiesListener = listener;
            // The quality list is otherwise announced only once, on the first READY after prepare.
            // A listener registered after that point gets the current list immediately instead of
            // missing it.
            if (getCurrentState() == State.PREPARED || getCurrentState() == State.STARTED)
                mOnFetchAvailableQualitiesListener.onFetchAvailableQualities(getAvailableQualities());
        }
    }

    /**
     * Set listener which will be notified about captions
     *
     * @param listener {@link OnCaptionsChangeListener}
     */
    @Override
    public void setOnCaptionsChangeListener(OnCaptionsChangeListener listener) {
        if (listener != null) this.mOnCaptionsChangeListener = listener;
    }

    /**
     * Set listener which will be notified about captions
     *
     * @param listener {@link OnCaptionsAvailableListener}
     */
    @Override
    public void setOnCaptionsAvailableListener(OnCaptionsAvailableListener listener) {
        if (listener != null) this.mOnCaptionsAvailableListener = listener;
    }

    @Override
    public long getBufferedPosition() {
        // Returns -1 when there is no player, in milliseconds otherwise as reported by ExoPlayer.
        return (mExoPlayer != null) ? mExoPlayer.getBufferedPosition() : -1;
    }

    /**
     * Returns the bitrate of the current video format, or -1 if unknown
     */
    @Override
    public int getBitrate() {
        // The video format is null until a video track has been selected, so -1 also covers the
        // period before playback starts.
        if (mExoPlayer != null && mExoPlayer.getVideoFormat() != null) {
            return mExoPlayer.getVideoFormat().bitrate;
        } else return -1;
    }

    /**
     * Returns the maximum video bitrate allowed by the track selector
     */
    @Override
    public long getBandwidth() {
        // Reads the track selector's configured maximum, not a measured value; requires
        // prepareVideo to have created the track selector.
        return trackSelector.getParameters().maxVideoBitrate;
    }

    @Override
    public long getDuration() {
        return (mExoPlayer != null) ? mExoPlayer.getDuration() : -1;
    }

    @Override
    public void setDisplay(PlayerView display) {
        mSimpleExoPlayerView = display;
    }

    @Override
    @NonNull
    public State getCurrentState() {
        return mCurrentState;
    }

    @Override
    public void setState(@NonNull State state) {
        // Makes setState idempotent: listeners hear only real transitions, so calling start()
        // twice yields one STARTED notification.
        if (mCurrentState == state) return;
        mCurrentState = state;
        mOnStateChangedListener.onStateChanged(mCurrentState);
    }

    @Override
    public void sendTimeInfoToVideoPanel() {
        if (mExoPlayer != null) {
            // ExoPlayer's millisecond values are narrowed to int for the callbacks interface.
            mVideoPlayerListener.updateTimeInfo((int) mExoPlayer.getDuration(), (int) mExoPlayer.getCurrentPosition());
        }
    }

    @Override
    public VolumeState getVolumeState() {
        VolumeState state = VolumeState.MUTED;
        if (mExoPlayer != null) {
            // Only an exact volume of 1.0 counts as enabled. setVolumeEnabled writes only 1 or 0,
            // and with no player the result is MUTED.
            if (mExoPlayer.getVolume() == 1.0f)
                state = VolumeState.ENABLED;
        }
        return state;
    }

    @Override
    public boolean getBufferingSate() {
        return this.isBuffering;
    }


    // ==================================== Qualities ==========================================
    @Override
    public ErrorPlayer getLastError() {
        return lastError;
    }

    @Nullable
    @Override
    public Quality getQuality() {
        return this.selectedQuality;
    }

    @Override
    public List<Quality> getAvailableQualities() {
        // Flattens every track of every group of the first video renderer into Quality objects.
        // The list is empty until the track selector has mapped tracks, that is before the source
        // has been prepared far enough.
        List<Quality> selectedQualityList = new ArrayList<Quality>();

        DefaultTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            TrackGroupArray trackGroups = getTrackGroupArray(mappedTrackInfo, C.TRACK_TYPE_VIDEO);
            for (int i = 0; i < trackGroups.length; i++) {
                TrackGroup trackGroup = trackGroups.get(i);
                for (int j = 0; j < trackGroup.length; j++) {
                    Format format = trackGroup.getFormat(j);
                    Quality quality = QualityMapperKt.toQuality(format);
                    selectedQualityList.add(quality);
                    Loggi.d(TAG, "Quality [" + j + "]" + Format.toLogString(format));
                }
            }
        }
        return selectedQualityList;
    }

    @Override
    public List<Caption> getAvailableCaptions() {
        // Same walk as getAvailableQualities over the text renderer. Each caption's label is the
        // format's log string and its language is the format language.
        List<Caption> captionsList = new ArrayList<Caption>();

        DefaultTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            TrackGroupArray trackGroups = getTrackGroupArray(mappedTrackInfo, C.TRACK_TYPE_TEXT);
            for (int i = 0; i < trackGroups.length; i++) {
                TrackGroup trackGroup = trackGroups.get(i);
                for (int j = 0; j < trackGroup.length; j++) {
                    Format format = trackGroup.getFormat(j);
                    Caption caption = new Caption(Format.toLogString(format), format.language);
                    captionsList.add(caption);
                    Loggi.d(TAG, "Caption [" + j + "]" + Format.toLogString(format));
                }
            }
        }
        return captionsList;
    }

    /**
     * Returns the groups of the first renderer whose type matches, or an empty array if none does.
     * It queries renderer types on mExoPlayer, so a player must exist.
     */
    private TrackGroupArray getTrackGroupArray(DefaultTrackSelector.MappedTrackInfo mappedTrackInfo, int trackType) {
        TrackGroupArray trackGroups = new TrackGroupArray();
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            if (mExoPlayer.getRendererType(i) == trackType) {
                trackGroups = mappedTrackInfo.getTrackGroups(i);
                break;
            }
        }

        return trackGroups;
    }

    @Override
    public void release() {
        // The timer is stopped first so no tick reads a released player. The state becomes NULL
        // only when a player existed, and the field is cleared so later calls become no-ops until
        // prepareVideo builds a new player.
        stopTimer();
        if (mExoPlayer != null) {
            mExoPlayer.stop();
            mExoPlayer.release();
            setState(State.NULL);
            mExoPlayer = null;
        }
    }

    @Override
    public void start() {

        if (mExoPlayer != null) {
            try {
                mExoPlayer.setPlayWhenReady(true);
                int playbackState = mExoPlayer.getPlaybackState();
                // Captured before setState, because setState(STARTED) would overwrite PAUSED and
                // lose whether this call is a resume.
                boolean isResumeAfterPause = getCurrentState() == State.PAUSED;

                // ADVERT and RESTRICTION are left untouched by start and pause, so the mode set
                // from outside survives play and pause.
                if (!(getCurrentState() == State.ADVERT || getCurrentState() == State.RESTRICTION)) {
                    setState(State.STARTED);
                }
                // startTimer does nothing if the timer is already running, so repeated start calls
                // do not speed up ticks.
                startTimer();
                if (isResumeAfterPause) {
                    mVideoPlayerListener.onResume();
                } else {
                    mVideoPlayerListener.onStarted();
                }
            } catch (Exception ex) {
                Loggi.e(TAG, ex.getMessage());
            }
        }
    }

    @Override
    public void pause() {

        if (mExoPlayer != null) {
            try {
                // The timer stops before playback pauses, so no further time updates arrive while
                // paused.
                stopTimer();
                mExoPlayer.setPlayWhenReady(false);
                int playbackState = mExoPlayer.getPlaybackState();

                if (!(getCurrentState() == State.ADVERT || getCurrentState() == State.RESTRICTION)) {
                    setState(State.PAUSED);
                }

                mVideoPlayerListener.onPause();
            } catch (Exception ex) {
                Loggi.e(TAG, ex.getMessage());
            }
        }
    }

    @Override
    public void seekTo(long timeMs) {

        if (mExoPlayer != null) {
            try {
                mExoPlayer.seekTo(timeMs);
                // Seeking is reported as begun here; the matching false comes from onSeekProcessed
                // when ExoPlayer finishes the seek.
                mOnSeekingListener.OnSeeking(true);
                // The pause or start callback is re-sent according to the current state so the UI
                // stays in the right mode. The time info is pushed at once instead of waiting for
                // the next timer tick.
                if (getCurrentState() == State.PAUSED) {
                    mVideoPlayerListener.onPause();
                } else {
                    mVideoPlayerListener.onStarted();
                }
                sendTimeInfoToVideoPanel();
            } catch (Exception ex) {
                Loggi.e(TAG, ex.getMessage());
            }
        }
    }

    @Override
    public void seekTo(PlaybackPosition position) {

        if (mExoPlayer != null) {
            try {
                // Same flow as seekTo(long) but targets a specific window of the timeline, as
                // given by the PlaybackPosition.
                mExoPlayer.seekTo(position.getWindowIndex(), position.getPositionMs());
                mOnSeekingListener.OnSeeking(true);
                if (getCurrentState() == State.PAUSED) {
                    mVideoPlayerListener.onPause();
                } else {
                    mVideoPlayerListener.onStarted();
                }
                sendTimeInfoToVideoPanel();
            } catch (Exception ex) {
                Loggi.e(TAG, ex.getMessage());
            }
        }
    }

    @Override
    public void stop() {

        if (mExoPlayer != null) {
            try {
                // Unlike release(), the player object is kept, so a later prepareVideo without
                // recreatePlayer can reuse it.
                stopTimer();
                mExoPlayer.stop();
                setState(State.STOPPED);
            } catch (Exception ex) {
                Loggi.e(TAG, ex.getMessage());
            }
        }
    }

    @Override
    public void next() {
        // Only forwards to the listener; the player itself is not touched, so moving to another
        // item is up to the listener.
        mOnNextListener.OnNext();
    }

    @Override
    public void previous() {
        mOnPreviousListener.OnPrevious();
    }

    @Override
    public void setVolumeEnabled(boolean enabled) {
        if (mExoPlayer != null) {
            try {
                // Volume is either full or silent. onMute receives the inverted flag, while the
                // volume listener receives the enabled flag as given.
                mExoPlayer.setVolume(enabled ? 1f : 0f);
                mVideoPlayerListener.onMute(!enabled);
                mOnVolumeChangedListener.onVolumeChanged(enabled);
            } catch (Exception ex) {
                Loggi.e(TAG, ex.getMessage());
            }
        }
    }

    @Override
    public boolean setQuality(@Nullable Quality quality) {
        // Example: a quality absent from getAvailableQualities clears the selection, notifies the
        // listener with null, switches to automatic and returns false. Passing null also switches
        // to automatic but returns true.
        boolean showQuality = true;
        if (quality != null && !getAvailableQualities().contains(quality)) {
            this.selectedQuality = null;
            showQuality = false;
        } else {
            this.selectedQuality = quality;
        }
        // Listeners hear the new selection before the track selector parameters change.
        mOnQualityChangeListener.onQualityChange(this.selectedQuality);
        changeContentQuality();
        return showQuality;
    }

    @Override
    public void setCaptions(Caption caption) {
    }

    /**
     * If the selection is no longer among the available tracks, setQuality(null) is called. That
     * call notifies the listener with null and reaches setAutoQuality, so the recursion stops
     * after one level.
     */
    private void changeContentQuality() {
        if (this.selectedQuality == null) {
            setAutoQuality();
        } else {
            for (Quality quality : getAvailableQualities()) {
                if (this.selectedQuality.equals(quality)) {
                    setManualQuality();
                    return;
                }
            }
            setQuality(null);
        }
    }

    /**
     * Chooses a track through getTrackIndex and installs a SelectionOverride for that group and
     * track. Adaptive switching stops until setAutoQuality clears the overrides. Nothing happens
     * before tracks are mapped or when no suitable track is found.
     */
    private void setManualQuality() {
        if (trackSelector != null) {
            DefaultTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {
                TrackGroupArray trackGroups = getTrackGroupArray(mappedTrackInfo, C.TRACK_TYPE_VIDEO);
                TrackIndex trackIndex = getTrackIndex(trackGroups);
                if (trackIndex != null && trackIndex.isGroupFound() && trackIndex.isTrackFound()) {
                    Loggi.e(TAG, "Switched to=" + trackIndex.getBitrateKbs());
                    DefaultTrackSelector.SelectionOverride override = new DefaultTrackSelector.SelectionOverride(trackIndex.getGroupIndex(), trackIndex.getTrackIndex());
                    DefaultTrackSelector.Parameters parameters = trackSelector.buildUponParameters().setSelectionOverride(trackIndex.getGroupIndex(), trackGroups, override).build();
                    trackSelector.setParameters(parameters);
                }
            }
        }
    }

    /**
     * Clears every selection override, which returns the video renderer to adaptive selection
     * through the AdaptiveTrackSelection factory.
     */
    private void setAutoQuality() {
        DefaultTrackSelector.Parameters parameters = trackSelector.buildUponParameters().clearSelectionOverrides().build();
        trackSelector.setParameters(parameters);
    }

    /**
     * Considers only the first group of the video renderer and sorts its tracks by ascending
     * bitrate. Example with tracks of low, medium and high bitrate: a selection at or under
     * LOW_QUALITY_BITRATE picks the lowest track, one above HIGH_QUALITY_BITRATE picks the
     * highest, and anything between falls through to getNormalQualityFromList.
     */
    @Nullable
    private TrackIndex getTrackIndex(TrackGroupArray groups) {
        List<TrackIndex> trackList = new ArrayList<>();
        TrackGroup group = groups.get(0);

        for (int i = 0; i < group.length; i++) {
            Format format = group.getFormat(i);
            TrackIndex trackIndex = new TrackIndex(0, i, format.bitrate);
            trackList.add(trackIndex);
        }

        // sort trackList by bitrate, ascending
        Collections.sort(trackList, (trackIndex1, trackIndex2) -> trackIndex1.getBitrateKbs() - trackIndex2.getBitrateKbs());

        if (selectedQuality != null) {
            // check is low quality
            if (selectedQuality.getBitrate() <= Quality.LOW_QUALITY_BITRATE) {
                return trackList.size() > 0 ? trackList.get(0) : null;
            }

            // check is high quality
            if (selectedQuality.getBitrate() > Quality.HIGH_QUALITY_BITRATE) {
                return trackList.size() > 0 ? trackList.get(trackList.size() - 1) : null;
            }
        }

        //get normal quality
        return getNormalQualityFromList(trackList);
    }

    // Get value greater than 614400 and less or equal 1228800
    private TrackIndex getNormalQualityFromList(List<TrackIndex> qualities) {
        // Because the list is sorted ascending, this returns the lowest-bitrate track inside the
        // band. With no track in the band it falls back to the lowest track overall; null comes
        // only from an empty list.
        for (TrackIndex trackIndex : qualities) {
            if (trackIndex.getBitrate() > Quality.LOW_QUALITY_BITRATE && trackIndex.getBitrate() <= Quality.HIGH_QUALITY_BITRATE) {
                return trackIndex;
            }
        }

        return qualities.size() > 0 ? qualities.get(0) : null;
    }

    // ======================================= PREPARE =========================================

    @Override
    public void prepareVideo(Context context, boolean isLiveVideo, boolean recreatePlayer, SourceInfo sourceInfo,
                             @Nullable DrmInfo drmInfo, LoadControlsProperties bufferProperties) {

        // An empty external user agent falls back to one built from the application name.
        String userAgent = mExternalUserAgent.isEmpty() ? Util.getUserAgent(context, context.getString(R.string.app_name)) : mExternalUserAgent;
        // The existing player is reused unless none exists or the caller asks for recreation; a
        // replaced player is released first.
        if (mExoPlayer == null || recreatePlayer) {
            if (mExoPlayer != null) {
                mExoPlayer.release();
            }
            // A fresh track selector drops any quality overrides and disabled renderers set on the
            // previous one. eventLogger is rebuilt so it logs from the selector now in use.
            trackSelector = new DefaultTrackSelector(context, getAdaptiveTrackSelector());
            eventLogger = new EventLogger(trackSelector);
            // Extension renderers are turned off, so only the platform decoders are used.
            DefaultRenderersFactory renderFactory = new DefaultRenderersFactory(context).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF);
            DefaultLoadControl loadControl = initLoadControl(bufferProperties);
            mExoPlayer = new SimpleExoPlayer.Builder(context, renderFactory)
                    .setTrackSelector(trackSelector)
                    .setLoadControl(loadControl)
                    .setBandwidthMeter(BANDWIDTH_METER)
                    .build();
            // Resets the state for the new player; this is silent when the state is already NULL.
            setState(State.NULL);

            mExoPlayer.addListener(new Player.EventListener() {

                @Override
                public void onTimelineChanged(@NotNull Timeline timeline, Object manifest, int reason) {
                    // Only DASH and HLS manifests lead to a wall-clock timestamp. Example: a
                    // window starting at wall time W ms with position 30000 ms reports W + 30000
                    // to both the metadata and timeline listeners.
                    boolean isSourceUpdates = manifest instanceof DashManifest || manifest instanceof HlsManifest;
                    if (isSourceUpdates) {
                        final long periodStartUnixTimeMs = timeline.getWindow(getCurrentWindowIndex(), new Timeline.Window()).windowStartTimeMs;
                        long playbackTimestamp = periodStartUnixTimeMs + getCurrentPosition();
                        mOnMetadataChangeListener.onMetadataChanged(playbackTimestamp);
                        mVideoPlayerListener.onTimeLineChanged(playbackTimestamp);
                    }
                }

                @Override
                public void onTracksChanged(@NotNull TrackGroupArray trackGroups, @NotNull TrackSelectionArray trackSelectionArray) {
                    logUsedTracks(trackSelectionArray);
                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // Outside preparation, entering BUFFERING raises the flag, and any other state
                    // clears it if it was raised. Each notification therefore marks a real change,
                    // and none is sent during preparation.
                    if ((playbackState == Player.STATE_BUFFERING) && !isPreparing) {
                        isBuffering = true;
                        mOnBufferingChangedListener.onBufferingChanged(isBuffering);
                    } else if (isBuffering && !isPreparing) {
                        isBuffering = false;
                        mOnBufferingChangedListener.onBufferingChanged(isBuffering);
                    }

                    // The first READY after a prepare finishes preparation. The state becomes
                    // PREPARED unless start() already set STARTED or the mode is ADVERT. Then
                    // subtitles are switched off by default and duration, qualities and caption
                    // names are announced, once per prepare.
                    if (isPreparing && playbackState == Player.STATE_READY) {
                        isPreparing = false;
                        if (mCurrentState != State.ADVERT && mCurrentState != State.STARTED) setState(State.PREPARED);
                        mVideoPlayerListener.onPrepared();
                        disableTextSubtitle();
                        mOnDurationChangeListener.onDurationChange(getDuration());
                        mOnFetchAvailableQualitiesListener.onFetchAvailableQualities(getAvailableQualities());
                        mOnCaptionsAvailableListener.OnCaptionsAvailable(getAvailableCaptionsNames());
                    }

                    // On the end of content the timer stops and a final time update is pushed, so
                    // the UI shows the last position.
                    if (playbackState == Player.STATE_ENDED) {
                        setState(State.PLAYBACK_COMPLETED);
                        stopTimer();
                        sendTimeInfoToVideoPanel();
                        mVideoPlayerListener.onPlaybackComplete();
                    }
                }

                @Override
                public void onSeekProcessed() {
                    // Completes the seek begun in seekTo, clearing the seeking flag for listeners.
                    mOnSeekingListener.OnSeeking(false);
                    mVideoPlayerListener.onSeekComplete();
                }

                @Override
                public void onPlayerError(@NotNull ExoPlaybackException error) {
                    // Falling behind a live window is recovered silently by re-preparing at the
                    // live position; every other error ends playback.
                    if (isBehindLiveWindow(error)) {
                        startAfterBehindLiveException();
                    } else {
                        stopTimer();
                        setState(State.ERROR);
                        // release() sets the state to NULL after ERROR, so the state listener sees
                        // ERROR then NULL and getCurrentState returns NULL afterwards. Later calls
                        // are no-ops until prepareVideo builds a new player.
                        release();
                        mVideoPlayerListener.onError(error);
                        lastError = new ErrorPlayer(error.type, error.getCause().getMessage(), true);
                        mOnErrorListener.OnError(lastError);
                    }
                }
            });
            // The event logger receives player events and timed metadata in addition to the media
            // source events registered in prepareVideo.
            mExoPlayer.addListener(eventLogger);
            mExoPlayer.addMetadataOutput(eventLogger);
            mExoPlayer.addVideoListener(new VideoListener() {
                @Override
                public void onRenderedFirstFrame() {
                }

                @Override
                public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                    // Only width and height are forwarded; rotation and pixel ratio are dropped.
                    mVideoResolutionChangedListener.onVideoResolutionChanged(width, height);
                }

                @Override
                public void onSurfaceSizeChanged(int width, int height) {

                }
            });
            // Requires setDisplay to have supplied a view before the first prepareVideo.
            mSimpleExoPlayerView.setPlayer(mExoPlayer);
            // New players never autoplay; start() must be called to begin playback.
            mExoPlayer.setPlayWhenReady(false);
        }
        // The media source is rebuilt on every call, even when the player is reused. The video
        // type, mapped to a file extension, overrides extension detection from the URL, and a DRM
        // manager is built only when DRM info is given.
        currentMediaSource = buildMediaSource(userAgent, Uri.parse(sourceInfo.getVideoUrl()),
                StringUtils.convertVideoTypeToExtension(sourceInfo.getVideoType()),
                drmInfo != null ? getDrmSessionManager(drmInfo, userAgent) : null);
        // new Handler() binds to the calling thread's looper, so prepareVideo must run on a thread
        // with a Looper, and media source events are delivered there.
        currentMediaSource.addEventListener(new Handler(), eventLogger);
        // Set before prepare so the first state callbacks are treated as preparation rather than
        // buffering.
        isPreparing = true;
        setState(State.PREPARING);
        mVideoPlayerListener.onPreparing();

        mExoPlayer.prepare(currentMediaSource);
    }

    private void logUsedTracks(TrackSelectionArray array) {
        for (TrackSelection track : array.getAll()) {
            // Logs the format each active selection has chosen; empty renderer slots are null and
            // skipped.
            if (track != null) Loggi.d(TAG, ((ExoTrackSelection) track).getSelectedFormat().toString());
        }
    }

    /**
     * Returns null when the device does not support the DRM scheme. buildMediaSource then builds
     * the source without a DRM session manager.
     */
    private DrmSessionManager getDrmSessionManager(DrmInfo info, String userAgent) {
        String drmLicenseUrl = info.getDrmLicenseUrl();
        String[] drmKeyRequestProperties = info.getDrmKeyRequestProperties();
        DrmSessionManager drmSessionManager = null;
        try {
            drmSessionManager = buildDrmSessionManagerV18(info.getDrmSchemeUuid(),
                    drmLicenseUrl, drmKeyRequestProperties, userAgent);
        } catch (UnsupportedDrmException ex) {
            Loggi.e("UnsupportedDrmException: ", ex);
        }

        return drmSessionManager;
    }

    private DrmSessionManager buildDrmSessionManagerV18(UUID uuid,
                                                        String licenseUrl, String[] keyRequestPropertiesArray, String userAgent) throws UnsupportedDrmException {
        HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(licenseUrl,
                buildHttpDataSourceFactory(userAgent, true));
        // The array holds alternating header names and values. The bound of length - 1 drops an
        // unpaired last element: with five entries only pairs 0-1 and 2-3 are applied.
        if (keyRequestPropertiesArray != null) {
            for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i],
                        keyRequestPropertiesArray[i + 1]);
            }
        }

        // Throws UnsupportedDrmException when the device lacks the scheme identified by the UUID;
        // getDrmSessionManager catches it.
        FrameworkMediaDrm mediaDrm = FrameworkMediaDrm.newInstance(uuid);
        ExoMediaDrm.AppManagedProvider provider = new ExoMediaDrm.AppManagedProvider(mediaDrm);

        return new DefaultDrmSessionManager.Builder()
                .setUuidAndExoMediaDrmProvider(uuid, provider)
                .build(drmCallback);

    }

    /**
     * Used for DRM license requests. The flag decides whether those requests feed the shared
     * bandwidth meter.
     */
    private HttpDataSource.Factory buildHttpDataSourceFactory(String userAgent, boolean useBandwidthMeter) {
        return new DefaultHttpDataSourceFactory(userAgent,
                useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    @NonNull
    private AdaptiveTrackSelection.Factory getAdaptiveTrackSelector() {
        // Per ExoPlayer's constructor order: 10 s of buffer is needed before switching up,
        // switching down happens with under 25 s buffered, and 25 s is kept after discarding. The
        // bandwidth estimate is scaled by 0.7, and 0.75 is the buffered fraction to the live edge
        // required for an increase.
        return (new AdaptiveTrackSelection.Factory(10_000, 25_000, 25_000, 0.7f, 0.75f, Clock.DEFAULT));
    }

    @Override
    public void disableTextSubtitle() {
        // Disables every text renderer that has tracks, notifying the captions listener once per
        // such renderer. It does nothing before tracks are mapped.
        final DefaultTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) return;
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            if (mappedTrackInfo.getTrackGroups(i).length != 0 && mExoPlayer.getRendererType(i) == C.TRACK_TYPE_TEXT) {
                DefaultTrackSelector.Parameters parameters = trackSelector.buildUponParameters().setRendererDisabled(i, true).build();
                trackSelector.setParameters(parameters);
                mOnCaptionsChangeListener.OnCaptionsChange(false);
            }
        }
    }

    @Override
    public void enableTextSubtitle() {
        final DefaultTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) return;
        // Mirror of disableTextSubtitle: re-enables each text renderer that has tracks and reports
        // captions on for each one.
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            if (mappedTrackInfo.getTrackGroups(i).length != 0) {
                if (mExoPlayer != null && mExoPlayer.getRendererType(i) == C.TRACK_TYPE_TEXT) {
                    DefaultTrackSelector.Parameters parameters = trackSelector.buildUponParameters().setRendererDisabled(i, false).build();
                    trackSelector.setParameters(parameters);
                    mOnCaptionsChangeListener.OnCaptionsChange(true);
                }
            }
        }
    }

    private MediaSource buildMediaSource(String userAgent, Uri uri, @Nullable String overwriteExtension, @Nullable DrmSessionManager drmSessionManager) {
        int type;
        // Example: an overriding extension such as m3u8 is inferred from the name .m3u8 and yields
        // HLS; with no override, the URI itself decides the type.
        if (TextUtils.isEmpty(overwriteExtension)) {
            type = Util.inferContentType(uri);
        } else {
            type = Util.inferContentType("." + overwriteExtension);
        }
        DataSource.Factory dataSourceFactory = buildDataSourceFactory(userAgent, BANDWIDTH_METER);
        MediaItem mediaItem = MediaItem.fromUri(uri);
        switch (type) {
            case C.TYPE_DASH:
                // Only the DASH path receives the DRM session manager; HLS and progressive sources
                // are built without it.
                DashMediaSource.Factory dashMediaSource = new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(dataSourceFactory), dataSourceFactory);
                if (drmSessionManager != null) {
                    dashMediaSource.setDrmSessionManager(drmSessionManager);
                }
                return dashMediaSource.createMediaSource(mediaItem);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
            default: {
                // Any other inferred type makes prepareVideo throw before the player is prepared.
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    /**
     * Returns the caption labels, which are the formats' log strings, in the same order as
     * getAvailableCaptions.
     */
    private List<String> getAvailableCaptionsNames() {
        List<String> captionsList = new ArrayList<>();
        for (Caption caption : getAvailableCaptions()) {
            captionsList.add(caption.getLabel());
        }
        return captionsList;
    }

    public interface OnCaptionsAvailableListener {
        void OnCaptionsAvailable(List<String> captions);
    }

    public interface OnSkipPreviousListener {
        void OnPrevious();
    }

    public interface OnSkipNextListener {
        void OnNext();
    }

    /* for automatic changing video resolution */
    public interface OnVideoResolutionChangedListener {
        void onVideoResolutionChanged(int width, int height);
    }

    /**
     * Re-enters preparation so the READY handler runs again, re-announcing duration, qualities and
     * captions and setting PREPARED. The source is re-prepared with position and state reset. The
     * timer stays stopped until startTimer is called again.
     */
    private void startAfterBehindLiveException() {
        stopTimer();
        isPreparing = true;
        setState(State.PREPARING);
        mVideoPlayerListener.onPreparing();
        mExoPlayer.seekTo(-1);
        mExoPlayer.prepare(currentMediaSource, true, true);
    }

    /**
     * Walks the whole cause chain of a source error, so a BehindLiveWindowException nested at any
     * depth still counts.
     */
    private boolean isBehindLiveWindow(Exception ex) {
        if (!(ex instanceof ExoPlaybackException)) {
            return false;
        }
        ExoPlaybackException e = (ExoPlaybackException) ex;
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    private DefaultLoadControl initLoadControl(LoadControlsProperties loadControlsProperties) {
        // Three cases: no properties gives ExoPlayer's default buffering. Invalid properties give
        // a fixed small buffer of 4000 ms minimum, 5000 ms maximum, 1500 ms to start and 3000 ms
        // after a rebuffer. Valid ones are applied as given, with time thresholds taking priority
        // over size.
        if (loadControlsProperties.hasNoProperties()) {
            Loggi.w(TAG, "Create DEFAULT load control settings");
            return new DefaultLoadControl();
        } else if (!loadControlsProperties.isValid()) {
            Loggi.w(TAG, "Create MINIMUM buffering time load control settings");
            return new DefaultLoadControl.Builder()
                    .setBufferDurationsMs(4000, 5000, 1500, 3000)
                    .build();
        } else {
            String logMsg = "Create CUSTOM buffering time load control settings: " + loadControlsProperties.toString();
            Loggi.w(TAG, logMsg);
            return new DefaultLoadControl.Builder()
                    .setBufferDurationsMs(loadControlsProperties.getMinBufferMs(),
                            loadControlsProperties.getMaxBufferMs(),
                            loadControlsProperties.getBufferForPlaybackMs(),
                            loadControlsProperties.getBufferForPlaybackAfterRebufferMs())
                    .setPrioritizeTimeOverSizeThresholds(true)
                    .build();
        }
    }

    //============= MediaSource ===========================================
    private DataSource.Factory buildDataSourceFactory(String userAgent, DefaultBandwidthMeter bandwidthMeter) {
        // The Context comes from ValvoroSDK.getInstance(), not from the Context passed to
        // prepareVideo.
        return new DefaultDataSourceFactory(ValvoroSDK.getInstance(),
                bandwidthMeter, buildHttpDataSourceFactory(userAgent, bandwidthMeter));
    }

    /**
     * Media requests use 8000 ms connect and read timeouts and allow redirects between HTTP and
     * HTTPS.
     */
    private HttpDataSource.Factory buildHttpDataSourceFactory(String userAgent, DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter, 8000, 8000, true);
    }

    // ======================================= Interfaces =========================================

    public interface OnFetchAvailableQualitiesListener {
        void onFetchAvailableQualities(List<Quality> qualityList);
    }

    public interface OnQualityChangeListener {
        void onQualityChange(Quality quality);
    }

    public interface OnMetadataChangeListener {
        /**
         * Calls when info of the content metadata changed.
         *
         * @param timestamp - timestamp in milliseconds
         */
        void onMetadataChanged(long timestamp);
    }

    public interface OnStateChangedListener {
        void onStateChanged(State state);
    }

    public interface OnBufferingChangedListener {
        void onBufferingChanged(boolean isBuffering);
    }

    public interface OnVolumeChangedListener {
        void onVolumeChanged(boolean enabled);
    }

    /**
     * Called on each timer tick with the UTC time from TimeUtils, not with the playback position.
     */
    public interface OnTimeUpdateListener {
        void onTimeUpdate(Date currentTime);
    }

    public interface OnDurationChangeListener {
        void onDurationChange(long duration);
    }

    public interface OnSeekingListener {
        void OnSeeking(boolean isSeeking);
    }

    public interface OnErrorListener {
        void OnError(ErrorPlayer errorPlayer);
    }

    public interface OnCaptionsChangeListener {
        void OnCaptionsChange(boolean enabled);
    }

    public enum ErrorCode {ADVERT, MAIN_VIDEO, NETWORK, LIVE_STREAM, REMOTE_CONFIG}

    /**
     * This class never enters ADVERT or RESTRICTION itself; only callers of setState do, and start
     * and pause leave them unchanged.
     */
    public enum State {
        NULL,
        PREPARING,
        PREPARED,
        STARTED,
        PAUSED,
        STOPPED,
        PLAYBACK_COMPLETED,
        ERROR,
        ADVERT,
        RESTRICTION
    }

    @Override
    public void startTimer() {
        // The first tick runs as soon as the main looper handles the post, then every second after
        // it.
        if (!isTimerStarted) {
            isTimerStarted = true;
            mHandler.post(mTimer);
        }
    }

    @Override
    public void stopTimer() {
        if (isTimerStarted) {
            isTimerStarted = false;
            mHandler.removeCallbacks(mTimer);
        }
    }

    @Override
    public long getCurrentPosition() {
        // Falls back to 0 when there is no player or the query throws, so callers always get a
        // usable number.
        long position = 0;
        if (mExoPlayer != null) {
            try {
                position = mExoPlayer.getCurrentPosition();
            } catch (Exception ex) {
                Loggi.e(TAG, ex.getMessage());
                position = 0;
            }
        }
        return position;
    }

    @Override
    public int getCurrentWindowIndex() {
        // Falls back to window 0 when there is no player or the query throws.
        int windowIndex = 0;
        if (mExoPlayer != null) {
            try {
                windowIndex = mExoPlayer.getCurrentWindowIndex();
            } catch (Exception ex) {
                Loggi.e(TAG, ex.getMessage());
            }
        }
        return windowIndex;
    }

    /**
     * Forwards an ExoPlayer repeat mode constant; ignored when no player exists, and not reapplied
     * to a recreated player.
     */
    void setPlayerRepeatable(int repeatMode) {
        if (mExoPlayer != null) mExoPlayer.setRepeatMode(repeatMode);
    }
}
