/*
 * Abstract base for the channel player: it owns one VideoPlayer for the stream and wires its
 * state, buffering and metadata callbacks into statistic trackers, heartbeats, Cdn counters and ad
 * logic, while subclasses prepare and show the ad slots. start() must run first, because it stores
 * the data source, builds the trackers, registers the active Cdn, schedules the injection refresh
 * and restriction polling, and then shows the main video and possibly a pre-roll. Stream metadata
 * timestamps, shifted by the source's delta, drive mid-roll insertion either from a shared slot
 * queue or from a fetched injection schedule. Restriction callbacks swap the stream for a looping
 * replacement URL or a default blackout. stop() tears all of this down.
 */
package ru.welsavia.channelone.tv1player.player;

import android.net.Uri;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Queue;

import ru.welsavia.channelone.tv1player.ValvoroSDK;
import ru.welsavia.channelone.tv1player.ad.AdMustacheResolver;
import ru.welsavia.channelone.tv1player.api.model.AdInjection;
import ru.welsavia.channelone.tv1player.api.model.AdObject;
import ru.welsavia.channelone.tv1player.entities.AdSlot;
import ru.welsavia.channelone.tv1player.entities.Cdn;
import ru.welsavia.channelone.tv1player.entities.Item;
import ru.welsavia.channelone.tv1player.entities.Quality;
import ru.welsavia.channelone.tv1player.epg.EpgProvider;
import ru.welsavia.channelone.tv1player.epg.model.Program;
import ru.welsavia.channelone.tv1player.player.model.AdType;
import ru.welsavia.channelone.tv1player.player.model.ErrorCodeType;
import ru.welsavia.channelone.tv1player.player.model.LoadControlsProperties;
import ru.welsavia.channelone.tv1player.player.model.PlayerDataSource;
import ru.welsavia.channelone.tv1player.player.model.SourceInfo;
import ru.welsavia.channelone.tv1player.player.model.VideoType;
import ru.welsavia.channelone.tv1player.player.model.ValvoroPlayerMetaInfo;
import ru.welsavia.channelone.tv1player.player.model.VolumeState;
import ru.welsavia.channelone.tv1player.tracker.internal.HeartbeatTracker;
import ru.welsavia.channelone.tv1player.tracker.internal.ValvoroStatiscticCallbacks;
import ru.welsavia.channelone.tv1player.tracker.internal.ValvoroStatisticTracker;
import ru.welsavia.channelone.tv1player.tracker.internal.model.StreamType;
import ru.welsavia.channelone.tv1player.util.AdSlotQueueKeeper;
import ru.welsavia.channelone.tv1player.util.LogHelper;
import ru.welsavia.channelone.tv1player.util.Loggi;
import ru.welsavia.channelone.tv1player.util.PlaybackPosition;
import ru.welsavia.channelone.tv1player.util.TimeUtils;
import ru.welsavia.channelone.tv1player.widget.OnFullScreenChangeListener;
import ru.welsavia.channelone.tv1player.widget.OnVisibilityChangeListener;
import ru.welsavia.channelone.tv1player.widget.ValvoroPlayerToolbarListener;

/**
 * Implements the public player API, the restriction callbacks, the lifecycle hooks and the
 * ad-player contract; the abstract prepare, tryShow and release methods are what a subclass must
 * provide.
 */
public abstract class ValvoroTVPlayer implements
        ValvoroTvPlayerApi,
        RestrictionsListener,
        ValvoroTvPlayerLifecycleBehaviour,
        AdPlayer {
    private static final String TAG = ValvoroTVPlayer.class.getSimpleName();

    protected static final String ERROR_MESSAGE_AD_NULL_OR_EMPTY_URL = "Vast url is null or empty";
    /**
     * Minimum spacing of 15000 ms between two counted buffering starts, and likewise between two
     * counted failures, on the active Cdn. Events inside the gap are not counted: with counted
     * buffering at 0 s, a start at 10 s is ignored and one at 16 s counts.
     */
    protected static final long COUNT_GAP = 15 * DateUtils.SECOND_IN_MILLIS;

    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the player; the schedule refresh and the mid-roll arming run there, and stop() removes both.
     */
    private final Handler mHandler;
    protected final String mUserAgent;
    /**
     * The single player behind the main stream and the restriction replacement stream; its current
     * state is what every ADVERT, PAUSED, STARTED and RESTRICTION check in this class reads.
     */
    protected final VideoPlayer mVideoPlayer;
    protected final AdVideoPanel mAdVideoPanel;
    protected final VideoPanel mVideoPanel;

    /**
     * Assigned in start(); showMainVideo, the ad checks and most getters read it, so they must not
     * run before start().
     */
    protected PlayerDataSource playerDataSource;
    /**
     * Its video surface view is hidden by disableStreamPlayer and shown again by
     * enableStreamPlayer.
     */
    private final PlayerView mainVideoContainer;

    /**
     * No-op default; setOnItemChangeListener ignores null, so setItem can call it without a check.
     */
    private ValvoroTvPlayerApi.OnItemChangeListener mOnItemChangeListener = item -> {
    };
    public interface OnChromeCastStateChangedListener {
        void onStateChanged(VideoPlayer.State state);
    }
    protected CompletionCallbacks completionCallbacksListener;
    protected BufferingPlayerListener bufferingPlayerListener;
    protected AdEventsListener adEventsListener;

    /**
     * No-op default called on every VideoPlayer state change, before the tracker state is updated;
     * setOnChromeCastStateAvailableListener replaces it.
     */
    private OnChromeCastStateChangedListener onChromeCastStateChangedListener = state -> {
    };
    /**
     * Caller's listener, called last by the internal buffering listener, after Cdn counting,
     * tracker state and the loading UI are updated.
     */
    private VideoPlayer.OnBufferingChangedListener onBufferingChangedListener = isBuffering -> {
    };

    /**
     * Grows by one entry for each source set through start() or setItem(); earlier entries stay in
     * the list, marked inactive, so their counters survive. Null until presetCdnList first runs.
     */
    private List<Cdn> cdnList;
    /**
     * May be null; isAdsAllowed then permits every ad kind.
     */
    private EpgProvider epgProvider;

    /**
     * Current slot type
     */
    private AdType currentSlot = null;
    /**
     * Assigned by subclasses; stop() stops it when present.
     */
    protected AdVideoPanelPresenter adVideoPanelPresenter;
    /**
     * Replaced by a new presenter on each showMainVideo() and on showRestriction() with a
     * replacement URL; it is null until the first of these, which disableStreamPlayer and
     * enableStreamPlayer guard against.
     */
    private VideoPanelPresenter mVideoPanelPresenter;

    /**
     * Reset to -1 by initDefaultValues() on each start().
     */
    protected double midRollInsertDuration;

    protected boolean mAdPostRollErrorLoading = false;
    /**
     * Set true in the main video onCompletion callback before the post-roll attempt; this class
     * never clears it.
     */
    protected boolean mMainVideoPlaybackCompleted = false;
    protected long mMidRollPlayedTime = 0;
    protected long mPauseRollPlayedTime = 0;

    /**
     * Raised as the last step of stop().
     */
    protected boolean isPlayerReleased = false;
    /**
     * Wall-clock milliseconds captured at start(); getSummaryWatchTime reports whole seconds since
     * this moment.
     */
    private long summaryWatchTime;
    /**
     * Makes firstPlayOrAd go out once per player instance, whichever of main-video start,
     * pause-after-start or a subclass reports it first; it is never reset.
     */
    private boolean mIsFirstPlayOrAdTracked = false;
    /**
     * Null before start() and after stop(); every track, put and setTracker helper checks for
     * null, and the put and setTracker helpers also need a ValvoroStatisticTracker.
     */
    private ValvoroStatiscticCallbacks mValvoroTrackerCallbacks;
    /**
     * Built in start(). The panel callbacks in showMainVideo and showRestriction, and
     * playMainVideo, call it directly rather than through the guarded helpers, so they rely on
     * start() having built it and stop() not having cleared it.
     */
    private HeartbeatTracker mHeartbeatTracker;

    /**
     * When true, starting main playback pauses it at once instead of starting heartbeats, and the
     * replacement stream is paused right after it starts; set by start() and setHiddenState().
     */
    protected volatile boolean isPlayerHidden = false;
    /**
     * True when a restriction has no replacement URL or the replacement stream failed; the stream
     * surface is then hidden, and startMainVideo re-enables it only in this case.
     */
    private boolean isNeedDefaultBlackout = false;

    /**
     * Time of watching without pause
     */
    private int timeUnpausedWatching = 0;

    /**
     * Rebuilt on every start() from the EPG provider, which may be null.
     */
    protected AdMustacheResolver adMustacheResolver;

    /**
     * No-op defaults for these three listeners; their setters skip null, so these fields are never
     * null.
     */
    private OnFullScreenChangeListener onFullScreenChangeListener = b -> {
    };
    private OnVisibilityChangeListener onVisibilityChangeListener = b -> {
    };
    private OnSeekAllowedChangeListener onSeekAllowedChangeListener = b -> {
    };

    /**
     * Built from the data source in start() and replaced by setItem(); changeCurrentPlayingItem
     * takes the new media data, id and post-roll URLs from it.
     */
    protected Item currentItem;

    @Nullable
    private RestrictionResolverApi restrictionsResolver;
    /**
     * Set on each pause click and cleared to 0 when a pause-roll is chosen; while it is 0 no
     * pause-roll can start.
     */
    private long lastPauseTimestamp = 0;
    /**
     * Time of the last counted buffering start; checked against COUNT_GAP by the internal
     * buffering listener.
     */
    protected long lastBufferTimestamp = 0;
    /**
     * Time of the last counted main-video failure; checked against COUNT_GAP in the onError
     * callback.
     */
    private long lastFailureTimestamp = 0;
    /**
     * End, in seconds, of the last injection turned into a mid-roll; tryInjectAd skips any stream
     * time at or before it, so one injection plays at most once. The initial -1 lets the first
     * injection through.
     */
    private double mLastAdInjectionTimestamp = -1;

    /**
     * Выставляется по таймеру, после чего разрешает показ мид-роллов
     */
    private boolean canShowMidRoll = false;
    /**
     * Most recent main-video error, attached to every later trackMainContentError call even when
     * that call concerns another failure; null until the first error.
     */
    private Exception lastStreamException;
    /**
     * Self-reposting refresh task, created only in injection mode; stop() removes it from the
     * handler.
     */
    private Runnable mAdUpdateSchedule;
    /**
     * Starts as an empty list, so tryInjectAd returns early until the first schedule fetch
     * replaces it.
     */
    private List<AdInjection> mAdInjections;

    /**
     * Package-private. Builds the VideoPlayer from the user agent and installs a state listener
     * that forwards to the cast listener and the tracker timer; the public
     * setOnStateChangedListener installs a wrapper that keeps both forwards and adds the caller's
     * listener.
     */
    ValvoroTVPlayer(@NonNull AdVideoPanel adVideoPanel,
                    @NonNull VideoPanel videoPanel,
                    @NonNull String userAgent,
                    @NonNull PlayerView videoContainer,
                    @NonNull BufferingPlayerListener bufferingPlayerListener,
                    @NonNull AdEventsListener adEventsListener,
                    boolean isInPictureInPicture
    ) {
        this.mAdVideoPanel = adVideoPanel;
        this.mVideoPanel = videoPanel;
        this.mUserAgent = userAgent;
        this.mVideoPlayer = new VideoPlayer(mUserAgent);
        // Bound to the constructing thread's looper, so runnables posted later run on that thread.
        this.mHandler = new Handler();
        mainVideoContainer = videoContainer;
        this.bufferingPlayerListener = bufferingPlayerListener;
        this.adEventsListener = adEventsListener;
        // The field's own initializer to false runs before this constructor body, so this argument
        // is the value that holds.
        this.isInPictureInPicture = isInPictureInPicture;
        this.mVideoPlayer.setOnStateChangedListener(state -> {
            onChromeCastStateChangedListener.onStateChanged(state);
            updateTrackerState(state);
        });
        // This listener does the CDN counting, loading UI and tracker buffering state; the one
        // setOnBufferingChangedListener takes is called from it.
        setInternalOnBufferingChangedListener();
    }

    /**
     * Maps player states onto the tracker timer: ADVERT to ad, PAUSED or PREPARED to paused,
     * PREPARING to preparing, RESTRICTION to blackout and STARTED to main content; any other
     * state, such as STOPPED, clears the timer.
     */
    private void updateTrackerState(VideoPlayer.State state) {
        if (state == VideoPlayer.State.ADVERT) {
            setTrackerToAdState();
        } else if (state == VideoPlayer.State.PAUSED
                || state == VideoPlayer.State.PREPARED) {
            setTrackerToPausedState();
        } else if (state == VideoPlayer.State.PREPARING) {
            setTrackerToPreparingState();
        } else if (state == VideoPlayer.State.RESTRICTION) {
            setTrackerToBlackoutState();
        } else if (state == VideoPlayer.State.STARTED) {
            setTrackerToMainContentState();
        } else {
            setTrackerClearState();
        }
    }

    /**
     * Order matters here. The tracker is set before trackInitPlayerComplete so that event reaches
     * it; the Cdn entry and the current item exist before showMainVideo, whose buffering and start
     * callbacks read the active Cdn; the metadata listener is installed before playback, so
     * mid-roll checks see the first timestamps.
     */
    @Override
    public void start(PlayerDataSource playerDataSource,
                      CompletionCallbacks completionCallbacks,
                      boolean isNeedToHideVideo,
                      ValvoroStatiscticCallbacks valvoroStatiscticCallbacks,
                      EpgProvider epgProvider) {
        this.playerDataSource = playerDataSource;
        this.completionCallbacksListener = completionCallbacks;
        this.isPlayerHidden = isNeedToHideVideo;
        this.epgProvider = epgProvider;

        adMustacheResolver = new AdMustacheResolver(epgProvider);

        initValvoroTrackers(valvoroStatiscticCallbacks);
        initHeartbeatTracker(valvoroStatiscticCallbacks);

        trackInitPlayerComplete();
        initDefaultValues();
        presetCdnList(playerDataSource.getSourceInfo());
        presetStartWatchingTime();
        // Injection mode starts with an empty list and a fetch that then repeats; queue mode takes
        // its mid-roll slots from AdSlotQueueKeeper instead.
        if (this.playerDataSource.isUsingAdInjections()) {
            mAdInjections = new ArrayList<>(0);
            setupAdScheduleUpdate();
        }
        setupRestrictionObserve();
        saveCurrentItem();

        // The subclass prepares pre- and post-rolls; only a true result, together with the EPG
        // permission checked after the main video is set up, leads to a pre-roll attempt.
        boolean hasContent = preparePreRolls(
                playerDataSource.getPreRollUrls(),
                playerDataSource.getPostRollUrls()
        );
        setupMetadataListener();
        showMainVideo(playerDataSource.isAutoPlaybackMainVideo(), false);
        if (hasContent && isAdsAllowed()) {
            tryShowPreRollSlot();
        }

        // Mid-rolls stay blocked until getAdMidrollTimeout() ms after this call.
        setupMidRollTimeoutTimer();

        putStreamFormatIntoTrackers(getPlayingVideoFormat());
        // Fills the tracker's Cdn domain and path: if the stream URL carries a cdn query
        // parameter, that value is parsed as a URL and its host reported, otherwise the stream
        // URL's own host; the path always comes from the stream URL itself.
        try {
            Uri uri = Uri.parse(playerDataSource.getSourceInfo().getVideoUrl());
            if (uri.getQueryParameterNames()
                    .contains("cdn")) {
                URL original = new URL(uri.getQueryParameter("cdn"));
                putCdnDomainIntoTrackers(original.getHost());
            } else {
                putCdnDomainIntoTrackers(uri.getHost());
            }
            putStreamPathIntoTrackers(uri.getPath());
        } catch (Exception e) {
            Loggi.e("CANNOT_PARSE_STREAM_URL", e);
        }
    }

    /**
     * The task fetches the schedule and reposts itself every getAdScheduleRefreshPeriod() ms on
     * mHandler, so it keeps running until stop() removes it; the first fetch runs on the handler's
     * next pass, not inside start().
     */
    private void setupAdScheduleUpdate() {
        mAdUpdateSchedule = new Runnable() {
            @Override
            public void run() {
                getAdInjectionsSchedule();
                mHandler.postDelayed(this, playerDataSource.getAdScheduleRefreshPeriod());
            }
        };
        mHandler.post(mAdUpdateSchedule);
    }

    /**
     * With no EPG provider every ad is allowed; otherwise the current program's advertsAllowed
     * flag decides. It is read fresh before each pre-, mid-, post- and pause-roll attempt, so a
     * program change takes effect at the next attempt.
     */
    protected boolean isAdsAllowed() {
        if (epgProvider == null) {
            return true;
        }
        Program currentProgram = epgProvider.getCurrentProgram();
        Loggi.w("CURRENT_PROGRAM", currentProgram.toString());

        if (!currentProgram.isAdvertsAllowed()) {
            Loggi.w("EPG_ADVERTISMENT is disabled, skip ads");
        }
        return currentProgram.isAdvertsAllowed();
    }

    /**
     * Запрос расписания с рекламными вставками
     */
    private void getAdInjectionsSchedule() {
        // Each refresh starts a new thread for the repository's schedule() call, keeping it off
        // the handler's thread; with no repository the current list is kept unchanged.
        new Thread(() -> {
            if (playerDataSource.getAdvertInjectionsRepository() != null) {
                mAdInjections = (playerDataSource.getAdvertInjectionsRepository().schedule());
            }
        }).start();
    }

    /**
     * Only a valid restriction config creates a resolver; it polls at the config's refresh period
     * and receives this player as its listener, with the repository and geo info from the data
     * source.
     */
    private void setupRestrictionObserve() {
        if (playerDataSource.isValidRestrictionApiConfigData()) {
            Loggi.w("RESTRICTIONS_IS_CONFIGURED ", "Try to start to observe restrictions");
            restrictionsResolver = new RestrictionsResolver(this,
                    playerDataSource.getRestrictionsApiInfo().getRestrictionsRefreshPeriod(),
                    playerDataSource.getRestrictionsRepository(),
                    playerDataSource.getGeoInfo()
            );
            restrictionsResolver.startObserveRestrictions();
        } else {
            Loggi.w("RESTRICTIONS_IS_NOT_CONFIGURED ", "Restrictions api config is not valid");
        }
    }

    /**
     * Runs once per arming; only setupMidRollTimeoutTimer sets the flag back to false.
     */
    private Runnable midRollTimeoutTimer = () -> canShowMidRoll = true;

    /**
     * Package-private so other player code can re-arm the delay. Removing the pending runnable
     * first keeps a single timer, so the delay restarts from the latest call: with a 60000 ms
     * timeout re-armed 30 s after start, mid-rolls open 90 s after start.
     */
    void setupMidRollTimeoutTimer() {
        mHandler.removeCallbacks(midRollTimeoutTimer);
        this.canShowMidRoll = false;
        mHandler.postDelayed(midRollTimeoutTimer, playerDataSource.getAdMidrollTimeout());
    }

    /**
     * Resumes polling on resumeFromBackground after hidePlayer stopped it; a no-op when no
     * restriction config was valid.
     */
    private void startRestrictionObserve() {
        if (restrictionsResolver != null) {
            restrictionsResolver.startObserveRestrictions();
        }
    }

    private void stopRestrictionObserve() {
        if (restrictionsResolver != null) {
            restrictionsResolver.stopObserveRestrictions();
        }
    }

    /**
     * Hands each corrected stream timestamp to the resolver when one exists.
     */
    private void putTimestampIntoRestrictionObserver(long timestamp) {
        if (restrictionsResolver != null) {
            restrictionsResolver.setStreamTimeStamp(timestamp);
        }
    }

    /**
     * Called from start() before any ad is prepared; subclasses may override it to reset more
     * state.
     */
    protected void initDefaultValues() {
        midRollInsertDuration = -1;
    }

    /**
     * Each metadata timestamp is shifted once and then passed, in this order, to the tracker, the
     * restriction resolver and the mid-roll check, so all three see the same corrected value.
     */
    private void setupMetadataListener() {
        mVideoPlayer.setOnMetadataChangeListener(timestamp -> {
            timestamp = orbitCorrection(timestamp);

            putTimestampIntoTracker(timestamp);
            putTimestampIntoRestrictionObserver(timestamp);

            checkTimestampAndStartMidRollIfNeed(timestamp);

        });
    }

    /**
     * A zero timestamp is ignored, as are all timestamps before the mid-roll timeout. In queue
     * mode a slot is consumed once its start time is reached and shown only for the part left: a
     * slot starting at 1000 with duration 30000, seen at 11000, is 10000 over and gives a 20000
     * mid-roll; seen at 31000, it is dropped without being shown.
     */
    private void checkTimestampAndStartMidRollIfNeed(long timestamp) {
        if (timestamp == 0 || !canShowMidRoll) {
            return;
        }

        /*
         берём первый мид-ролл из очереди, если его время наступило
         */
        if (!playerDataSource.isUsingAdInjections()) {

            Queue<AdSlot> midRollQueue = AdSlotQueueKeeper.INSTANCE.getMidRollQueue();

            // An empty queue or a head slot still in the future stops here without touching the
            // queue; only the head is examined, so a later slot cannot play before the head is
            // consumed.
            if (midRollQueue.peek() == null || timestamp < midRollQueue.peek().getStartTime()) {
                return;
            }

            // Polled and recorded as played before the checks below, so a slot seen too late,
            // during another ad or in an ad-free program is discarded for good.
            AdSlot firstSlot = midRollQueue.poll();
            AdSlotQueueKeeper.INSTANCE.addAdSlotToPlayed(firstSlot);

            double timeOverMidRoll = timestamp - firstSlot.getStartTime();
            if (timeOverMidRoll < firstSlot.getDuration()
                    && getState() != VideoPlayer.State.ADVERT
                    && isAdsAllowed()) {
                tryShowMidRollSlot(firstSlot.getDuration() - timeOverMidRoll);
            }
        } else {
            // Injection mode passes the corrected stream time in milliseconds; tryInjectAd
            // converts it to seconds.
            tryInjectAd(timestamp, mAdInjections);
        }
    }

    /**
     * Adds the source's timestamp delta to the raw metadata value: raw 1000 with delta 200 gives
     * 1200.
     */
    private long orbitCorrection(long timestamp) {
        return timestamp + playerDataSource.getSourceInfo().getTimestampDelta();
    }

    /**
     * Snapshot of the source's id, title, media data and four ad URL lists as the current Item,
     * returned by getItem() until setItem replaces it.
     */
    private void saveCurrentItem() {
        currentItem = new Item(
                playerDataSource.getVideoId(),
                playerDataSource.getTitle(),
                playerDataSource.getSourceInfo(),
                playerDataSource.getPreRollUrls(),
                playerDataSource.getPostRollUrls(),
                playerDataSource.getMidRollUrls(),
                playerDataSource.getPauseRollUrls()
        );
    }

    protected abstract void clearCurrentAd();

    /**
     * Returns true when a pre-roll is ready to try; start() and changeCurrentPlayingItem call
     * tryShowPreRollSlot only after true.
     */
    protected abstract boolean preparePreRolls(List<AdObject> preRollObject, List<AdObject> postRollObject);

    protected abstract void preparePostRolls(List<AdObject> postRollObject);

    protected abstract void prepareMidRolls(List<AdObject> midRollObject);

    protected abstract void preparePauseRolls(List<AdObject> pauseRollObject);

    /**
     * Handler tasks are removed first so no refresh or mid-roll arming fires during shutdown; then
     * the resolver, heartbeats and tracker are released and nulled, the player is detached and
     * released, presenters and ad managers are stopped, and STOPPED and isPlayerReleased are set
     * last.
     */
    @Override
    public void stop() {
        mHandler.removeCallbacks(mAdUpdateSchedule);
        mHandler.removeCallbacks(midRollTimeoutTimer);
        // Must run before the tracker field is nulled below, since it does nothing without a
        // tracker; when STOPPED is set at the end, the state listener's clear step finds no
        // tracker.
        setTrackerClearState();

        if (restrictionsResolver != null) {
            restrictionsResolver.stopObserveRestrictions();
            restrictionsResolver = null;
        }

        if (mHeartbeatTracker != null) {
            mHeartbeatTracker.stopHeartbeats();
            mHeartbeatTracker = null;
        }

        if (mValvoroTrackerCallbacks != null) {
            mValvoroTrackerCallbacks.releaseTracker();
            mValvoroTrackerCallbacks = null;
        }

        mVideoPlayer.setDisplay(null);
        mVideoPlayer.release();

        if (adVideoPanelPresenter != null) {
            adVideoPanelPresenter.stop();
        }

        if (mVideoPanelPresenter != null) {
            mVideoPanelPresenter.stop();
        }

        releaseAdManagers();

        // Set after release, so the state listener's clear-tracker step runs with a null tracker
        // and does nothing.
        mVideoPlayer.setState(VideoPlayer.State.STOPPED);
        isPlayerReleased = true;
    }

    protected abstract void releaseAdManagers();

    @Override
    public void setDisplay(PlayerView videoContainer) {
        mVideoPlayer.setDisplay(videoContainer);
    }

    @Override
    public void setVolumeEnabled(boolean enabled) {
        mVideoPlayer.setVolumeEnabled(enabled);
    }

    @Override
    public void seekTo(long time) {
        mVideoPlayer.seekTo(time);
    }

    @Override
    public long getCurrentPlaybackPosition() {
        return mVideoPlayer.getCurrentPosition();
    }

    @Override
    public int getCurrentWindowIndex() {
        return mVideoPlayer.getCurrentWindowIndex();
    }

    /**
     * Only the title and the current duration are filled; link and poster are always empty
     * strings.
     */
    @Override
    public ValvoroPlayerMetaInfo getMetaInfo() {
        ValvoroPlayerMetaInfo metaInfo = new ValvoroPlayerMetaInfo();
        metaInfo.setTitle(playerDataSource.getTitle());
        metaInfo.setDuration(mVideoPlayer.getDuration());
        metaInfo.setLink("");
        metaInfo.setPoster("");
        return metaInfo;
    }

    @NonNull
    @Override
    public VideoPlayer.State getState() {
        return mVideoPlayer.getCurrentState();
    }

    /**
     * Wall-clock UTC from TimeUtils, not the stream position or the metadata timestamp.
     */
    @Override
    public Date getCurrentTime() {
        return TimeUtils.getUTCdatetimeAsDate();
    }

    @Override
    public long getDuration() {
        return mVideoPlayer.getDuration();
    }

    @Override
    public VolumeState getVolumeState() {
        return mVideoPlayer.getVolumeState();
    }

    /**
     * The item listener is told before the source is switched, so it runs while the old source is
     * still set on the data source.
     */
    @Override
    public void setItem(Item item) {
        this.currentItem = item;
        mOnItemChangeListener.OnItemChange(item);
        changeCurrentPlayingItem();
    }

    /**
     * Switches the data source to the item: a fresh active Cdn entry, the new source info, a
     * cleared playback position that the new presenter receives, re-prepared ads, the item id, a
     * new main video presenter and possibly a pre-roll. Unlike start(), trackers, the resolver and
     * the mid-roll timer are left as they are.
     */
    private void changeCurrentPlayingItem() {
        Item newItem = currentItem;
        presetCdnList(newItem.getMediaData());
        playerDataSource.setSourceInfo(newItem.getMediaData());
        playerDataSource.getVideoPlaybackPosition().clearPosition();
        // Pre-rolls still come from the data source, while post-rolls come from the new item.
        boolean hasContent = preparePreRolls(playerDataSource.getPreRollUrls(), newItem.getPostrollURL());
        playerDataSource.setVideoId(newItem.getId());
        showMainVideo(playerDataSource.isAutoPlaybackMainVideo(), false);
        if (hasContent && isAdsAllowed()) {
            tryShowPreRollSlot();
        }
    }

    @Override
    public Item getItem() {
        return currentItem;
    }

    @Override
    public boolean setQuality(Quality quality) {
        return mVideoPlayer.setQuality(quality);
    }

    @Override
    public Quality getQuality() {
        return mVideoPlayer.getQuality();
    }

    /**
     * Re-installs the cast and tracker forwarding the constructor set, with the caller's listener
     * called between them, so the tracker timer keeps following the player's state.
     */
    @Override
    public void setOnStateChangedListener(VideoPlayer.OnStateChangedListener listener) {
        mVideoPlayer.setOnStateChangedListener(state -> {
            onChromeCastStateChangedListener.onStateChanged(state);
            listener.onStateChanged(state);
            updateTrackerState(state);
        });
    }

    @Override
    public void setOnVolumeChangedListener(VideoPlayer.OnVolumeChangedListener listener) {
        mVideoPlayer.setOnVolumeChangedListener(listener);
    }

    /**
     * Buffering starts are counted on the active Cdn at most once per COUNT_GAP, ends never. With
     * lastBufferTimestamp at 0, starts at 0 s, 5 s and 20 s count twice, at 0 s and 20 s. The
     * tracker, loading spinner and buffering listener hear every change, and the caller's listener
     * is called last.
     */
    @Override
    public void setInternalOnBufferingChangedListener() {
        mVideoPlayer.setOnBufferingChangedListener(isBuffering -> {
            Cdn cdn = getCurrentCdn();
            if (cdn != null) {
                if (isBuffering && System.currentTimeMillis() - lastBufferTimestamp > COUNT_GAP) {
                    lastBufferTimestamp = System.currentTimeMillis();
                    cdn.incrementBuffering();
                }
            }
            setTrackerToBufferingState(isBuffering);
            if (isBuffering) {
                mVideoPanel.showLoading();
                bufferingPlayerListener.bufferingStart();
            } else {
                mVideoPanel.hideLoading();
                bufferingPlayerListener.bufferingEnd();
            }
            onBufferingChangedListener.onBufferingChanged(isBuffering);
        });
    }

    /**
     * Both the main panel and the ad panel get the same toolbar listener.
     */
    @Override
    public void setToolbarListener(ValvoroPlayerToolbarListener listener) {
        mVideoPanel.setToolbarControl(listener);
        mAdVideoPanel.setToolbarControl(listener);
    }

    /**
     * Null is ignored and the previous listener kept; the internal listener calls whichever one is
     * stored when the change happens.
     */
    @Override
    public void setOnBufferingChangedListener(VideoPlayer.OnBufferingChangedListener listener) {
        if (listener != null) {
            onBufferingChangedListener = listener;
        }
    }

    @Override
    public void setOnTimeUpdateListener(VideoPlayer.OnTimeUpdateListener listener) {
        mVideoPlayer.setOnTimeUpdateListener(listener);
    }

    @Override
    public void setCallbacksListener(PlayerCallbacks listener) {
        mVideoPlayer.setCallbacksListener(listener);
    }

    @Override
    public void setOnMetadataChangeListener(VideoPlayer.OnMetadataChangeListener listener) {
        mVideoPlayer.setOnMetadataChangeListener(listener);
    }

    @Override
    public void setOnDurationChangeListener(VideoPlayer.OnDurationChangeListener listener) {
        mVideoPlayer.setOnDurationChangeListener(listener);
    }

    @Override
    public void setOnSeekingListener(VideoPlayer.OnSeekingListener listener) {
        mVideoPlayer.setOnSeekingListener(listener);
    }

    @Override
    public void setOnErrorListener(VideoPlayer.OnErrorListener listener) {
        mVideoPlayer.setOnErrorListener(listener);
    }

    @Override
    public void setOnQualityChangeListener(VideoPlayer.OnQualityChangeListener listener) {
        mVideoPlayer.setOnQualityChangeListener(listener);
    }

    @Override
    public void setOnFetchAvailableQualitiesListener(VideoPlayer.OnFetchAvailableQualitiesListener listener) {
        mVideoPlayer.setOnFetchAvailableQualitiesListener(listener);
    }

    @Override
    public void setOnCaptionsChangeListener(VideoPlayer.OnCaptionsChangeListener listener) {
        mVideoPlayer.setOnCaptionsChangeListener(listener);
    }

    @Override
    public void setOnCaptionsAvailableListener(VideoPlayer.OnCaptionsAvailableListener listener) {
        mVideoPlayer.setOnCaptionsAvailableListener(listener);
    }

    @Override
    public void setOnSkipNextListener(VideoPlayer.OnSkipNextListener listener) {
        mVideoPlayer.setOnSkipNextListener(listener);
    }

    @Override
    public void setOnSkipPreviousListener(VideoPlayer.OnSkipPreviousListener listener) {
        mVideoPlayer.setOnSkipPreviousListener(listener);
    }

    @Override
    public void setOnFullScreenChangeListener(OnFullScreenChangeListener listener) {
        if (listener != null) {
            onFullScreenChangeListener = listener;
        }
    }

    @Override
    public void setOnSeekAllowedChangeListener(ValvoroTvPlayerApi.OnSeekAllowedChangeListener listener) {
        if (listener != null) {
            onSeekAllowedChangeListener = listener;
        }
    }

    @Override
    public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
        if (listener != null) {
            onVisibilityChangeListener = listener;
        }
    }

    @Override
    public void setOnItemChangeListener(ValvoroTvPlayerApi.OnItemChangeListener listener) {
        if (listener != null) {
            mOnItemChangeListener = listener;
        }
    }

    @Override
    public void setBufferingPlayerListener(BufferingPlayerListener listener) {
        bufferingPlayerListener = listener;
    }

    @Override
    public void setAdEventsListener(AdEventsListener listener) {
        adEventsListener = listener;
    }

    @Override
    public void onVideoResolutionChangedListener(VideoPlayer.OnVideoResolutionChangedListener listener) {
        mVideoPlayer.onVideoResolutionChangedListener(listener);
    }

    public void setOnChromeCastStateAvailableListener(OnChromeCastStateChangedListener listener) {
        this.onChromeCastStateChangedListener = listener;
    }

    /**
     * Пытается инициировать рекламную вставку
     * отправляется стрима таймштамп из метаданных, проверяется на наличие рекламных слотов в списке рекламных вставок
     *
     * @param adInjections - список рекламных вставок
     */
    private void tryInjectAd(double streamTime, List<AdInjection> adInjections) {
        // Also true before the first schedule fetch completes, since the list starts empty.
        if (adInjections.isEmpty()) {
            return;
        }

        double playbackTimestamp = TimeUtils.msToSeconds(streamTime);

        Loggi.d("DASHAD", String.format(TimeUtils.LOCALE_RU, "tryInjectAd: streamTime %.0f", streamTime));
        Loggi.d("DASHAD", String.format(TimeUtils.LOCALE_RU,
                "tryInjectAd: ad starts after %s",
                LogHelper.INSTANCE.nextAdStartsAfter(playbackTimestamp, adInjections))
        );

        if (mLastAdInjectionTimestamp >= playbackTimestamp
                || getState() == VideoPlayer.State.ADVERT
                || !isAdsAllowed()
        ) {
            return;
        }

        for (AdInjection adInjection : adInjections) {
            if (adInjection.isValid(playbackTimestamp)) {
                double playedTime = playbackTimestamp - adInjection.getAdInjectionStartTimestamp();
                double remainedInjectionTime = adInjection.getAdInjectionDuration() - playedTime;
                remainedInjectionTime = TimeUtils.secondsToMs(remainedInjectionTime);
                tryShowMidRollSlot(remainedInjectionTime);
                // Stored before returning, so no later timestamp up to this injection's end can
                // trigger it again.
                mLastAdInjectionTimestamp = adInjection.getAdInjectionEndTimestamp();
                return;
            }
        }
    }

    private void presetStartWatchingTime() {
        summaryWatchTime = System.currentTimeMillis();
    }


    /**
     * Deactivates every earlier entry and appends a new active one for this source, so after this
     * call only the newest entry is active; setting the same source twice yields two entries.
     */
    private void presetCdnList(@NonNull SourceInfo info) {
        if (cdnList == null) {
            cdnList = new ArrayList<>();
        }
        for (Cdn cdn : cdnList) {
            cdn.setActive(false);
        }
        Cdn currentCDN = new Cdn(info);
        currentCDN.setActive(true);
        cdnList.add(currentCDN);
    }

    private void initValvoroTrackers(ValvoroStatiscticCallbacks callbacks) {
        mValvoroTrackerCallbacks = callbacks;
    }

    /**
     * A ValvoroStatisticTracker is handed to the heartbeat tracker; any other callbacks object,
     * null included, gets one built without a tracker, so a heartbeat tracker exists after every
     * start().
     */
    private void initHeartbeatTracker(ValvoroStatiscticCallbacks callbacks) {
        if (callbacks instanceof ValvoroStatisticTracker) {
            ValvoroStatisticTracker tracker = (ValvoroStatisticTracker) callbacks;
            mHeartbeatTracker = new HeartbeatTracker(tracker);
        } else {
            mHeartbeatTracker = new HeartbeatTracker();
        }
    }

    @Override
    public abstract void tryShowPreRollSlot();

    @Override
    public abstract void tryShowPostRollSlot();

    /**
     * The duration is in milliseconds: both the queue path and the injection path pass the part of
     * the break still left.
     */
    @Override
    public abstract void tryShowMidRollSlot(double midRollInsertDurationInMs);

    @Override
    public abstract void tryShowPauseRollSlot();

    public abstract void stopAdIfNeed();

    /* Trackers */
    protected void trackCreativeRequest(AdType adType) {
        if (mValvoroTrackerCallbacks != null) {
            mValvoroTrackerCallbacks.creativeRequest(adType);
        }
    }

    private void trackInitPlayerComplete() {
        if (mValvoroTrackerCallbacks != null) {
            mValvoroTrackerCallbacks.playerInitComplete();
        }
    }

    protected void trackCreativeEnd(AdType adType) {
        if (mValvoroTrackerCallbacks != null) {
            mValvoroTrackerCallbacks.creativeEnd(adType);
        }
    }

    protected void trackAdSlotComplete(AdType adType) {
        if (mValvoroTrackerCallbacks != null) {
            mValvoroTrackerCallbacks.adSlotEnd(adType);
        }
    }

    protected void trackAdvertClick(AdType adType) {
        if (mValvoroTrackerCallbacks != null) {
            mValvoroTrackerCallbacks.advertClick(adType);
        }
    }

    protected void trackCreativeError(AdType adType, Throwable throwable) {
        if (mValvoroTrackerCallbacks != null) {
            mValvoroTrackerCallbacks.creativeError(adType, throwable);
        }
    }

    /**
     * Package-private; sends lastStreamException, the most recent main-video error, alongside the
     * given description, URL and code.
     */
    void trackMainContentError(String description, String lastErrorUrl, ErrorCodeType errorCodeType) {
        if (mValvoroTrackerCallbacks != null) {
            mValvoroTrackerCallbacks.mainContentError(description, lastStreamException, lastErrorUrl, errorCodeType);
        }
    }

    private void trackMainContentPauseEnd() {
        if (mValvoroTrackerCallbacks != null) {
            mValvoroTrackerCallbacks.mainContentPauseEnd();
        }
    }

    /**
     * Only STARTED and RESTRICTION count as main content, so the end event and the main heartbeat
     * stop happen only from those states; hidePlayer calls this before pause() so the playing
     * state is still visible.
     */
    protected void ifNeedTrackMainContentEnd() {
        boolean isNeedTrackContentEnd = getState() == VideoPlayer.State.STARTED || getState() == VideoPlayer.State.RESTRICTION;
        if (mValvoroTrackerCallbacks != null && isNeedTrackContentEnd) {
            stopHeartbeat();
            mValvoroTrackerCallbacks.mainContentEnd();
        }
    }

    protected void trackCreativeSkip(AdType adType) {
        if (mValvoroTrackerCallbacks != null)
            mValvoroTrackerCallbacks.creativeSkip(adType);
    }

    protected void trackCreativeStart(AdType adType) {
        if (mValvoroTrackerCallbacks != null)
            mValvoroTrackerCallbacks.creativeStart(adType);
    }

    private void trackBlackoutStart() {
        if (mValvoroTrackerCallbacks != null) {
            mValvoroTrackerCallbacks.blackoutStart();
        }
    }

    /**
     * The flag is raised only when callbacks exist, so without a tracker the event is not marked
     * as sent.
     */
    protected void trackFirstPlayOrAdIfNeed() {
        if (mValvoroTrackerCallbacks != null && !mIsFirstPlayOrAdTracked) {
            mIsFirstPlayOrAdTracked = true;
            mValvoroTrackerCallbacks.firstPlayOrAd();
        }
    }

    private void streamFail() {
        if (mValvoroTrackerCallbacks != null) {
            mValvoroTrackerCallbacks.streamFail();
        }
    }

    /**
     * Only ValvoroStatisticTracker accepts timestamps, blackout flags, stream format, CDN domain
     * and path. Other callback implementations are skipped here and in the helpers below.
     */
    private void putTimestampIntoTracker(long timestamp) {
        if (mValvoroTrackerCallbacks != null && mValvoroTrackerCallbacks instanceof ValvoroStatisticTracker) {
            ValvoroStatisticTracker tracker = (ValvoroStatisticTracker) mValvoroTrackerCallbacks;
            tracker.setActualTimestamp(timestamp);
        }
    }

    private void putBlackoutFlagIntoTracker(StreamType type) {
        if (mValvoroTrackerCallbacks != null && mValvoroTrackerCallbacks instanceof ValvoroStatisticTracker) {
            ValvoroStatisticTracker tracker = (ValvoroStatisticTracker) mValvoroTrackerCallbacks;
            tracker.setBlackoutFlag(type);
        }
    }

    private void putStreamFormatIntoTrackers(String streamFormat) {
        if (mValvoroTrackerCallbacks != null && mValvoroTrackerCallbacks instanceof ValvoroStatisticTracker) {
            ValvoroStatisticTracker tracker = (ValvoroStatisticTracker) mValvoroTrackerCallbacks;
            tracker.setStreamFormat(streamFormat);
        }
    }

    private void putCdnDomainIntoTrackers(String domain) {
        if (mValvoroTrackerCallbacks != null && mValvoroTrackerCallbacks instanceof ValvoroStatisticTracker) {
            ValvoroStatisticTracker tracker = (ValvoroStatisticTracker) mValvoroTrackerCallbacks;
            tracker.setCdnDomain(domain);
        }
    }

    private void putStreamPathIntoTrackers(String streamPath) {
        if (mValvoroTrackerCallbacks != null && mValvoroTrackerCallbacks instanceof ValvoroStatisticTracker) {
            ValvoroStatisticTracker tracker = (ValvoroStatisticTracker) mValvoroTrackerCallbacks;
            tracker.setStreamPath(streamPath);
        }
    }

    protected void stopHeartbeat() {
        if (mHeartbeatTracker != null) {
            mHeartbeatTracker.stopHeartbeat();
        }
    }

    protected void stopHeartbeatTns() {
        if (mHeartbeatTracker != null) {
            mHeartbeatTracker.stopHeartbeatTns();
        }
    }

    /**
     * Stops both heartbeat kinds, the Tns one first; startHeartbeats starts them in the same
     * order.
     */
    private void stopHeartbeats() {
        if (mHeartbeatTracker != null) {
            mHeartbeatTracker.stopHeartbeatTns();
            mHeartbeatTracker.stopHeartbeat();
        }
    }

    private void startHeartbeat() {
        if (mHeartbeatTracker != null) {
            mHeartbeatTracker.startHeartbeat();
        }
    }

    protected void startHeartbeatTns() {
        if (mHeartbeatTracker != null) {
            mHeartbeatTracker.startHeartbeatTns();
        }
    }

    protected void startHeartbeats() {
        if (mHeartbeatTracker != null) {
            mHeartbeatTracker.startHeartbeatTns();
            mHeartbeatTracker.startHeartbeat();
        }
    }

    /**
     * The setTracker helpers only switch the tracker's timer state; updateTrackerState calls them
     * on each player state change, and subclasses may call the protected ones directly.
     */
    protected void setTrackerToAdState() {
        if (mValvoroTrackerCallbacks == null || !(mValvoroTrackerCallbacks instanceof ValvoroStatisticTracker)) {
            return;
        }
        ValvoroStatisticTracker tracker = (ValvoroStatisticTracker) mValvoroTrackerCallbacks;
        tracker.getTrackerTimerStateChanger().onAdStarted();
    }

    protected void setTrackerToMainContentState() {
        if (mValvoroTrackerCallbacks == null
                || !(mValvoroTrackerCallbacks instanceof ValvoroStatisticTracker)) {
            return;
        }
        ValvoroStatisticTracker tracker = (ValvoroStatisticTracker) mValvoroTrackerCallbacks;
        tracker.getTrackerTimerStateChanger().onMainContentStarted();
    }

    protected void setTrackerToPausedState() {
        if (mValvoroTrackerCallbacks == null
                || !(mValvoroTrackerCallbacks instanceof ValvoroStatisticTracker)) {
            return;
        }
        ValvoroStatisticTracker tracker = (ValvoroStatisticTracker) mValvoroTrackerCallbacks;
        tracker.getTrackerTimerStateChanger().onPaused();
    }

    private void setTrackerToBlackoutState() {
        if (mValvoroTrackerCallbacks == null
                || !(mValvoroTrackerCallbacks instanceof ValvoroStatisticTracker)) {
            return;
        }
        ValvoroStatisticTracker tracker = (ValvoroStatisticTracker) mValvoroTrackerCallbacks;
        tracker.getTrackerTimerStateChanger().onBlackoutStarted();
    }

    protected void setTrackerToBufferingState(boolean state) {
        if (mValvoroTrackerCallbacks == null
                || !(mValvoroTrackerCallbacks instanceof ValvoroStatisticTracker)) {
            return;
        }
        ValvoroStatisticTracker tracker = (ValvoroStatisticTracker) mValvoroTrackerCallbacks;
        tracker.getTrackerTimerStateChanger().onBuffering(state);
    }

    protected void setTrackerToPreparingState() {
        if (mValvoroTrackerCallbacks == null
                || !(mValvoroTrackerCallbacks instanceof ValvoroStatisticTracker)) {
            return;
        }
        ValvoroStatisticTracker tracker = (ValvoroStatisticTracker) mValvoroTrackerCallbacks;
        tracker.getTrackerTimerStateChanger().onPreparing();
    }

    private void setTrackerClearState() {
        if (mValvoroTrackerCallbacks == null
                || !(mValvoroTrackerCallbacks instanceof ValvoroStatisticTracker)) {
            return;
        }
        ValvoroStatisticTracker tracker = (ValvoroStatisticTracker) mValvoroTrackerCallbacks;
        tracker.getTrackerTimerStateChanger().onClear();
    }

    /**
     * Called from hidePlayer; setTrackerOnResume below is its counterpart in resumeFromBackground.
     */
    protected void setTrackerOnBackground() {
        if (mValvoroTrackerCallbacks == null
                || !(mValvoroTrackerCallbacks instanceof ValvoroStatisticTracker)) {
            return;
        }
        ValvoroStatisticTracker tracker = (ValvoroStatisticTracker) mValvoroTrackerCallbacks;
        tracker.getTrackerTimerStateChanger().onGoToBackground();
    }

    protected void setTrackerOnResume() {
        if (mValvoroTrackerCallbacks == null
                || !(mValvoroTrackerCallbacks instanceof ValvoroStatisticTracker)) {
            return;
        }
        ValvoroStatisticTracker tracker = (ValvoroStatisticTracker) mValvoroTrackerCallbacks;
        tracker.getTrackerTimerStateChanger().onResume();
    }

    /**
     * In ADVERT or PAUSED the player is restarted and a play click reported, without starting the
     * main heartbeat here; in any other state only the main heartbeat starts and playback is left
     * as it is. The Tns heartbeat starts in both cases.
     */
    @Override
    public void resume() {
        if (getState() != VideoPlayer.State.ADVERT && getState() != VideoPlayer.State.PAUSED) {
            startHeartbeat();
        } else {
            mVideoPlayer.start();
            if (completionCallbacksListener != null) {
                completionCallbacksListener.onPlayClick();
            }
        }

        startHeartbeatTns();
    }

    /**
     * Only main-content states (STARTED, PREPARING, PREPARED) are paused and reported; ADVERT and
     * RESTRICTION keep playing, so ads and the replacement stream are not paused here.
     */
    @Override
    public void pause() {
        boolean isMainContentPlaying = mVideoPlayer.getCurrentState() == VideoPlayer.State.STARTED
                || mVideoPlayer.getCurrentState() == VideoPlayer.State.PREPARING
                || mVideoPlayer.getCurrentState() == VideoPlayer.State.PREPARED;
        if (isMainContentPlaying) {
            mVideoPlayer.pause();

            if (completionCallbacksListener != null) {
                completionCallbacksListener.onPauseClick();
            }
        }
    }

    /**
     * Builds a fresh presenter on each call, hides the ad panel and starts the presenter with the
     * current source, saved position, DRM info, detach flag and load controls. The callbacks below
     * turn presenter events into listener calls, tracker events, heartbeats, Cdn counters and ad
     * attempts; completionCallbacksListener must be set, so start() must have run.
     */
    @Override
    public void showMainVideo(boolean muteBeforePlay, boolean needDetachRootPanel) {
        Loggi.d(TAG, "show main video");
        completionCallbacksListener.onStartMainVideo();
        mAdVideoPanel.gone();
        mVideoPanelPresenter = new VideoPanelPresenter(
                mVideoPanel, mVideoPlayer
        );
        mVideoPanelPresenter.start(ValvoroSDK.getInstance(), playerDataSource.getSourceInfo(),
                playerDataSource.getVideoPlaybackPosition(), muteBeforePlay, new VideoPanelPresenter.Callbacks() {
                    @Override
                    public void updateMuteState(boolean isMuted) {
                        Loggi.d(TAG, "mute in video=" + isMuted);
                    }

                    @Override
                    public void onMute(boolean isMuted) {
                        completionCallbacksListener.onMute(isMuted);
                    }

                    // A pause-roll is chosen when pause-rolls exist with a non-zero delay, a pause
                    // was recorded, it lasted longer than the delay and the program allows ads.
                    // Example: delay 30000 ms, pause at 0 s, play at 45 s gives a pause-roll; play
                    // at 20 s rebuilds the main video instead.
                    @Override
                    public void onPlayClick() {
                        completionCallbacksListener.onPlayClick();
                        mHeartbeatTracker.sendSingleHeartbeatTns();
                        trackMainContentPauseEnd();

                        boolean shouldPlayPauseRoll = playerDataSource.getPauseRollDelay() != 0
                                && playerDataSource.getPauseRollUrls() != null
                                && !playerDataSource.getPauseRollUrls().isEmpty()
                                && lastPauseTimestamp > 0
                                && System.currentTimeMillis() - lastPauseTimestamp > playerDataSource.getPauseRollDelay()
                                && isAdsAllowed();
                        if (shouldPlayPauseRoll) {
                            // Cleared so a second play click without a new pause cannot trigger
                            // another pause-roll.
                            lastPauseTimestamp = 0;
                            tryShowPauseRollSlot();
                        } else {
                            // Builds a new presenter rather than resuming the old one.
                            showMainVideo(true, false);
                        }
                    }

                    // The pause time recorded here is what onPlayClick measures against the
                    // pause-roll delay.
                    @Override
                    public void onPauseClick() {
                        mHeartbeatTracker.sendSingleHeartbeatTns();
                        ifNeedTrackMainContentEnd();
                        lastPauseTimestamp = System.currentTimeMillis();
                        if (completionCallbacksListener != null) {
                            completionCallbacksListener.onPauseClick();
                        }

                    }

                    @Override
                    public void onStopClick() {
                        ifNeedTrackMainContentEnd();
                        completionCallbacksListener.onStopClick();
                    }

                    @Override
                    public void onNextClick() {
                        completionCallbacksListener.onNextClick();
                    }

                    @Override
                    public void onPreviousClick() {
                        completionCallbacksListener.onPreviousClick();
                    }

                    @Override
                    public void onSeek(int time) {
                        completionCallbacksListener.onSeek(time);
                    }

                    @Override
                    public void updateTime(int time, int duration) {
                        timeUnpausedWatching++;
                    }

                    @Override
                    public void onQualityClick() {
                        completionCallbacksListener.onQualityClick();
                    }

                    @Override
                    public void showQualityControl(List<Quality> qualityList) {
                        completionCallbacksListener.showQualityControl(qualityList);
                    }

                    @Override
                    public void updateSkipTime(int hours, int minutes) {

                    }

                    @Override
                    public void updateBufferingInfo(int buffering) {
                    }

                    @Override
                    public void onInitBufferingStart() {
                        bufferingPlayerListener.initBufferingStart();
                    }

                    @Override
                    public void onInitBufferingEnd() {
                        bufferingPlayerListener.initBufferingEnd();
                    }

                    // A hidden player pauses the stream at once instead of starting heartbeats;
                    // first-play tracking and the active Cdn's bandwidth are updated in both
                    // cases.
                    @Override
                    public void onStart() {
                        if (!isPlayerHidden) {
                            startHeartbeats();
                        } else {
                            mVideoPlayer.pause();
                        }
                        trackFirstPlayOrAdIfNeed();
                        updateCdnBitrate();
                    }

                    @Override
                    public void onPauseAfterStart() {
                        trackFirstPlayOrAdIfNeed();
                    }

                    // The post-roll is attempted only after the listener has been told and the
                    // completed flag is set, and only if the program allows ads.
                    @Override
                    public void onCompletion() {
                        ifNeedTrackMainContentEnd();
                        completionCallbacksListener.onMainVideoPlaybackCompleted();
                        mMainVideoPlaybackCompleted = true;
                        if (isAdsAllowed()) {
                            tryShowPostRollSlot();
                        }
                    }

                    // Passes the source's time zone delta along with the timestamp.
                    @Override
                    public void onTimeLineChanged(long timestamp) {
                        completionCallbacksListener.onTimeLineChanged(timestamp, playerDataSource.getSourceInfo().getTimeZoneDelta());
                    }

                    // Every error is reported as a stream failure and stored for later error
                    // tracking. The end check runs only when the state is not STARTED, and inside
                    // it only RESTRICTION passes. The active Cdn's error count rises at most once
                    // per COUNT_GAP.
                    @Override
                    public void onError(Exception e) {
                        streamFail();
                        lastStreamException = e;
                        completionCallbacksListener.onMainVideoPlaybackError();
                        if (getState() != VideoPlayer.State.STARTED) {
                            ifNeedTrackMainContentEnd();
                        }
                        Cdn cdn = getCurrentCdn();
                        if (cdn != null) {
                            if (System.currentTimeMillis() - lastFailureTimestamp > COUNT_GAP) {
                                lastFailureTimestamp = System.currentTimeMillis();
                                cdn.incrementError();
                            }
                        }
                    }
                },
                playerDataSource.getDrmInfo(),
                needDetachRootPanel,
                playerDataSource.getLoadControlsProperties()
        );
    }

    /**
     * Used by the replacement stream's play click: starts the main heartbeat on the heartbeat
     * tracker directly and restarts the shared player.
     */
    private void playMainVideo() {
        mHeartbeatTracker.startHeartbeat();
        mVideoPlayer.start();
    }

    /**
     * A no-op until a presenter exists; hides the video surface and the presenter's panel, then
     * tells the listener whether the root container should hide too.
     */
    protected void disableStreamPlayer(boolean hideRootContainer) {
        if (mVideoPanelPresenter == null) {
            return;
        }
        mainVideoContainer.getVideoSurfaceView().setVisibility(View.GONE);
        mVideoPanelPresenter.hide();
        completionCallbacksListener.onStreamPlayerDisabled(hideRootContainer);
    }

    /**
     * Mirror of disableStreamPlayer; the flag tells the listener whether to display its shutter.
     */
    protected void enableStreamPlayer(boolean shouldDisplayShutter) {
        if (mVideoPanelPresenter == null) {
            return;
        }
        mainVideoContainer.getVideoSurfaceView().setVisibility(View.VISIBLE);
        mVideoPanelPresenter.show();
        completionCallbacksListener.onStreamPlayerEnabled(shouldDisplayShutter);
    }

    /**
     * Fixed answers: full screen is always reported true and seeking always false, whatever the
     * player is doing.
     */
    @Override
    public boolean getFullScreenState() {
        return true;
    }

    @Override
    public boolean getSeekState() {
        return false;
    }

    @Override
    public String getTitle() {
        return playerDataSource.getTitle();
    }

    @Override
    public String getPlayingVideoFormat() {
        return playerDataSource.getSourceInfo().getVideoType().name();
    }

    @Override
    public int getBitrate() {
        return mVideoPlayer.getBitrate();
    }

    /**
     * Stores the selected quality's bitrate, or -1 when none is selected, on the active Cdn.
     */
    private void updateCdnBitrate() {
        Cdn cdn = getCurrentCdn();
        if (cdn != null) {
            cdn.setBandwidth(getCurrentBandwidth());
        }
    }

    /**
     * -1 means no quality is currently selected.
     */
    @Override
    public long getCurrentBandwidth() {
        Quality currentQuality = mVideoPlayer.getQuality();
        if (currentQuality != null) {
            return currentQuality.getBitrate();
        }
        return -1;
    }

    /**
     * Refreshes the active entry's bandwidth and returns the live list itself, not a copy; it
     * needs start() to have created the list.
     */
    @NonNull
    @Override
    public List<Cdn> getCdnList() {
        updateCdnBitrate();
        return cdnList;
    }

    /**
     * Returns the first active entry; since presetCdnList activates only the newest entry, this is
     * the latest source's. Null when none is active.
     */
    @Nullable
    @Override
    public Cdn getCurrentCdn() {
        for (Cdn cdn : cdnList) {
            if (cdn.isActive()) {
                return cdn;
            }
        }
        return null;
    }

    @Override
    public String getSteamUrl() {
        return playerDataSource.getSourceInfo().getVideoUrl();
    }

    @Override
    public int getTimeFromStartWatching() {
        return timeUnpausedWatching;
    }

    /**
     * Whole seconds since start(), pauses and ads included; integer division drops the rest, so
     * 125400 ms gives 125.
     */
    @Override
    public int getSummaryWatchTime() {
        return (int) ((System.currentTimeMillis() - summaryWatchTime) / DateUtils.SECOND_IN_MILLIS);
    }

    @Override
    public int getVideoId() {
        return playerDataSource.getVideoId();
    }

    /**
     * The three clear methods reset one counter on every entry, active or not.
     */
    @Override
    public void clearCdnErrors() {
        for (Cdn cdn : cdnList) {
            cdn.clearError();
        }
    }

    @Override
    public void clearCdnSwitches() {
        for (Cdn cdn : cdnList) {
            cdn.clearSwitcher();
        }
    }

    @Override
    public void clearBuffering() {
        for (Cdn cdn : cdnList) {
            cdn.clearBuffering();
        }
    }

    /**
     * Tags the tracker stream as blackout and sends the blackout event before the view is
     * switched.
     */
    @Override
    public void startRestriction() {
        Loggi.d("Try to start restriction");

        putBlackoutFlagIntoTracker(StreamType.BLACKOUT);
        trackBlackoutStart();
        showRestriction();
    }

    /**
     * Leaving a restriction: STARTED is forced first, which the state listener turns into
     * main-content tracking; the stream type returns to main video, the listener learns whether a
     * default blackout was shown, the surface is re-enabled only in that case, and a new main
     * presenter is built with needDetachRootPanel true.
     */
    @Override
    public void startMainVideo() {
        mVideoPlayer.setState(VideoPlayer.State.STARTED);
        putBlackoutFlagIntoTracker(StreamType.MAIN_VIDEO);
        Loggi.d("Try to stop restriction");
        completionCallbacksListener.onBlackoutFinish(isNeedDefaultBlackout);
        if (isNeedDefaultBlackout) {
            enableStreamPlayer(false);
        }
        showMainVideo(playerDataSource.isAutoPlaybackMainVideo(), true);
    }

    @Override
    public VideoPlayer.State getPlayerState() {
        return getState();
    }

    /**
     * An empty replacement URL means a default blackout. Otherwise the shared player repeats all,
     * and a new presenter plays the replacement URL as an UNKNOWN-type source from an empty
     * position, with muteBeforePlay true, the source's DRM info, no detach and no load-control
     * properties.
     */
    private void showRestriction() {
        Loggi.d(TAG, "show restriction");
        mAdVideoPanel.gone();
        isNeedDefaultBlackout = playerDataSource.getRestrictionsApiInfo().getRestrictionsReplacementUrl().isEmpty();
        if (!isNeedDefaultBlackout) {
            mVideoPlayer.setPlayerRepeatable(Player.REPEAT_MODE_ALL);
            SourceInfo sourceInfo = new SourceInfo(VideoType.UNKNOWN, playerDataSource.getRestrictionsApiInfo().getRestrictionsReplacementUrl(), 0, 0);
            mVideoPanelPresenter = new VideoPanelPresenter(mVideoPanel, mVideoPlayer);
            mVideoPanelPresenter.start(ValvoroSDK.getInstance(), sourceInfo, PlaybackPosition.getEmptyPlaybackPosition(), true,
                    new VideoPanelPresenter.Callbacks() {
                        @Override
                        public void updateMuteState(boolean isMuted) {
                        }

                        @Override
                        public void onMute(boolean isMuted) {
                            completionCallbacksListener.onMute(isMuted);
                        }

                        @Override
                        public void onPlayClick() {
                            completionCallbacksListener.onPlayClick();
                            mHeartbeatTracker.sendSingleHeartbeatTns();
                            trackMainContentPauseEnd();
                            playMainVideo();
                        }

                        @Override
                        public void onPauseClick() {
                            mHeartbeatTracker.sendSingleHeartbeatTns();
                            ifNeedTrackMainContentEnd();
                            lastPauseTimestamp = System.currentTimeMillis();
                            if (completionCallbacksListener != null) {
                                completionCallbacksListener.onPauseClick();
                            }
                        }

                        @Override
                        public void onStopClick() {
                            ifNeedTrackMainContentEnd();
                            completionCallbacksListener.onStopClick();
                        }

                        @Override
                        public void onNextClick() {
                            completionCallbacksListener.onNextClick();
                        }

                        @Override
                        public void onPreviousClick() {
                            completionCallbacksListener.onPreviousClick();
                        }

                        @Override
                        public void onSeek(int time) {
                            completionCallbacksListener.onSeek(time);
                        }

                        @Override
                        public void updateTime(int time, int duration) {
                        }

                        @Override
                        public void onQualityClick() {
                            completionCallbacksListener.onQualityClick();
                        }

                        @Override
                        public void showQualityControl(List<Quality> qualityList) {
                            completionCallbacksListener.showQualityControl(qualityList);
                        }

                        @Override
                        public void updateSkipTime(int hours, int minutes) {

                        }

                        @Override
                        public void updateBufferingInfo(int buffering) {
                        }

                        // RESTRICTION makes pause() leave the replacement playing and makes the
                        // end check count it as content; both heartbeats start and the blackout is
                        // announced before a hidden player is paused.
                        @Override
                        public void onStart() {
                            mVideoPlayer.setState(VideoPlayer.State.RESTRICTION);
                            mHeartbeatTracker.startHeartbeat();
                            mHeartbeatTracker.startHeartbeatTns();
                            completionCallbacksListener.onBlackoutStart(isNeedDefaultBlackout);
                            if (isPlayerHidden) {
                                mVideoPlayer.pause();
                            }
                            updateCdnBitrate();
                        }

                        @Override
                        public void onInitBufferingStart() {
                        }

                        @Override
                        public void onInitBufferingEnd() {
                        }

                        @Override
                        public void onPauseAfterStart() {
                            completionCallbacksListener.onBlackoutStart(isNeedDefaultBlackout);
                        }

                        @Override
                        public void onCompletion() {
                        }

                        @Override
                        public void onTimeLineChanged(long timestamp) {
                        }

                        // Any replacement failure falls back to the default blackout; the flag is
                        // set first, so startMainVideo later re-enables the surface.
                        @Override
                        public void onError(Exception e) {
                            isNeedDefaultBlackout = true;
                            startDefaultBlackout();
                        }
                    },
                    playerDataSource.getDrmInfo(),
                    false,
                    LoadControlsProperties.createNoPropertiesLoadControl()
            );
        } else {
            startDefaultBlackout();
        }
    }

    /**
     * ADVERT restarts playback and reports a play click; RESTRICTION restarts both heartbeats and
     * playback; any other state resumes only the Tns heartbeat. Separately, PAUSED with
     * auto-playback after resume starts playback and both heartbeats. Polling and the tracker's
     * resume state are restored last, undoing hidePlayer.
     */
    @Override
    public void resumeFromBackground() {
        if (getState() == VideoPlayer.State.ADVERT) {
            mVideoPlayer.start();
            if (completionCallbacksListener != null) {
                completionCallbacksListener.onPlayClick();
            }
        } else if (getState() == VideoPlayer.State.RESTRICTION) {
            startHeartbeats();
            mVideoPlayer.start();
        } else {
            startHeartbeatTns();
        }

        if (getState() == VideoPlayer.State.PAUSED && playerDataSource.isAutoPlaybackAfterResume()) {
            mVideoPlayer.start();
            startHeartbeats();
            if (completionCallbacksListener != null) {
                completionCallbacksListener.onPlayClick();
            }
        }
        startRestrictionObserve();
        setTrackerOnResume();
    }

    /**
     * Heartbeats stop and the content end is checked while the state is still the playing one;
     * then polling stops, the tracker goes to background, and pause() runs last, affecting only
     * main-content states.
     */
    @Override
    public void hidePlayer() {
        stopHeartbeats();
        ifNeedTrackMainContentEnd();
        stopRestrictionObserve();
        setTrackerOnBackground();
        pause();
    }

    /**
     * Overwritten by the constructor argument, since the initializer runs before the constructor
     * body.
     */
    private boolean isInPictureInPicture = false;

    @Override
    public void setIsInPictureOnPicture(boolean isInPictureOnPicture) {
        isInPictureInPicture = isInPictureOnPicture;
    }

    protected boolean isInPictureInPicture() {
        return isInPictureInPicture;
    }

    /**
     * Bookkeeping of the active ad slot kind for subclasses; may be null.
     */
    protected void setCurrentAdType(@Nullable AdType adType) {
        this.currentSlot = adType;
    }

    @Nullable
    protected AdType getCurrentAdType() {
        return currentSlot;
    }

    @Override
    public void setHiddenState(boolean isHidden) {
        isPlayerHidden = isHidden;
    }

    /**
     * Hides the stream surface without hiding the root container, announces the blackout and
     * releases the shared player; startMainVideo later re-enables the surface and builds a new
     * main presenter.
     */
    private void startDefaultBlackout() {
        Loggi.w("Restriction replacement url is null, empty, or broken. Hide player and show default message");

        disableStreamPlayer(false);
        completionCallbacksListener.onBlackoutStart(isNeedDefaultBlackout);
        mVideoPlayer.release();
    }

}
