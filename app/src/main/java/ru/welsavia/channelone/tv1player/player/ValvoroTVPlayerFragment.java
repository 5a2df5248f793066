/*
 * Runs a live-stream video player inside a fragment. onCreate builds the configuration from the
 * arguments and the Retrofit client, and onViewCreated looks up the views and then fetches the
 * remote config. A valid config sets up the tracker and cast discovery, then initializePlayer
 * creates the player and asks an orbit provider for stream data. That data triggers a live-stream
 * info request, and its result feeds LiveStreamInfoResolver, which picks the source that
 * startPlayer plays. Playback errors come back through completionCallbacks, which restart with
 * another source or stop the player and show an error with a retry button.
 */
package ru.welsavia.channelone.tv1player.player;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import su.litvak.chromecast.api.v2.ChromeCast;

import java.net.CookieHandler;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.ValvoroSDK;
import ru.welsavia.channelone.tv1player.api.LiveStreamInfoProvider;
import ru.welsavia.channelone.tv1player.api.OrbitInfoProvider;
import ru.welsavia.channelone.tv1player.api.PlayerConfigApi;
import ru.welsavia.channelone.tv1player.api.RetrofitOkHttpClient;
import ru.welsavia.channelone.tv1player.api.RetrofitSimpleClient;
import ru.welsavia.channelone.tv1player.api.SecondaryApiErrorListener;
import ru.welsavia.channelone.tv1player.api.StreamDataCallback;
import ru.welsavia.channelone.tv1player.api.model.CafSender;
import ru.welsavia.channelone.tv1player.api.model.Config;
import ru.welsavia.channelone.tv1player.api.model.JsonRpcResult;
import ru.welsavia.channelone.tv1player.api.model.LiveStreamApiDataSource;
import ru.welsavia.channelone.tv1player.api.model.RemoteConfig;
import ru.welsavia.channelone.tv1player.api.model.Tracking;
import ru.welsavia.channelone.tv1player.cast.ChromeCastDeviceViewModel;
import ru.welsavia.channelone.tv1player.cast.ChromeCastIsAvailableListener;
import ru.welsavia.channelone.tv1player.cast.ChromeCastService;
import ru.welsavia.channelone.tv1player.cast.ChromeCastStreamListener;
import ru.welsavia.channelone.tv1player.dialog.SelectChromeCastDeviceDialogFragment;
import ru.welsavia.channelone.tv1player.dialog.SelectQualityDialogFragment;
import ru.welsavia.channelone.tv1player.dialog.SimpleDialogFragment;
import ru.welsavia.channelone.tv1player.entities.DrmInfo;
import ru.welsavia.channelone.tv1player.entities.Quality;
import ru.welsavia.channelone.tv1player.epg.EpgApiListener;
import ru.welsavia.channelone.tv1player.epg.EpgProvider;
import ru.welsavia.channelone.tv1player.exceptions.EmptyUrlsQueueException;
import ru.welsavia.channelone.tv1player.exceptions.StreamException;
import ru.welsavia.channelone.tv1player.player.VideoPlayer.ErrorCode;
import ru.welsavia.channelone.tv1player.player.model.ErrorCodeType;
import ru.welsavia.channelone.tv1player.player.model.GeoInfo;
import ru.welsavia.channelone.tv1player.player.model.LiveStreamInfo;
import ru.welsavia.channelone.tv1player.player.model.OrbitDependentlyDataSource;
import ru.welsavia.channelone.tv1player.player.model.PlayerDataSource;
import ru.welsavia.channelone.tv1player.player.model.SourceInfo;
import ru.welsavia.channelone.tv1player.player.model.mapper.GeoInfoMapper;
import ru.welsavia.channelone.tv1player.player.model.mapper.OrbitDependentlyDataSourceMapper;
import ru.welsavia.channelone.tv1player.providers.AdFoxProvider;
import ru.welsavia.channelone.tv1player.tracker.internal.ValvoroStatiscticCallbacks;
import ru.welsavia.channelone.tv1player.tracker.internal.ValvoroStatisticTracker;
import ru.welsavia.channelone.tv1player.tracker.internal.model.TrackingConfigMapper;
import ru.welsavia.channelone.tv1player.tracker.internal.model.TrackingInfo;
import ru.welsavia.channelone.tv1player.util.DrmUtils;
import ru.welsavia.channelone.tv1player.util.IdHelper;
import ru.welsavia.channelone.tv1player.util.Loggi;
import ru.welsavia.channelone.tv1player.util.PlaybackPosition;
import ru.welsavia.channelone.tv1player.util.StringUtils;
import ru.welsavia.channelone.tv1player.util.TimeUtils;
import ru.welsavia.channelone.tv1player.videoPanel.PanelShowCallback;
import ru.welsavia.channelone.tv1player.widget.AdVideoControlsView;
import ru.welsavia.channelone.tv1player.widget.LiveStreamControlsView;
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewOverlay;

/**
 * Implements the listener interfaces of all three dialogs, so each dialog created with
 * setTargetFragment(this, ...) reports its button presses and selections back to this fragment.
 */
public class ValvoroTVPlayerFragment extends BaseFragment
        implements SimpleDialogFragment.DialogActionsListener,
                   SelectQualityDialogFragment.DialogActionsListener,
                   SelectChromeCastDeviceDialogFragment.DialogActionsListener {

    /**
     * Only createPlayer reads this value, and only for ADS_MODERN. Setting it after a player
     * exists has no effect until the next createPlayer, which runs from restartPlayer.
     */
    public void setVastViewOverlayProducer(VastViewOverlay vastViewOverlay) {
        this.vastViewOverlay = vastViewOverlay;
    }

    public void setPanelShowCallback(PanelShowCallback panelShowCallback) {
        this.panelShowCallback = panelShowCallback;
    }

    /**
     * Notified only after this fragment has dismissed the dialog and done its own handling in
     * onPositive, onNegative or onCancel. It may stay null.
     */
    public void setDialogButtonListener(DialogButtonListener dialogButtonListener) {
        this.dialogButtonListener = dialogButtonListener;
    }

    /**
     * The field is stored so that createPlayer passes it to every new player, including those
     * built by restartPlayer. The player that already exists is updated directly.
     */
    public void setBufferingPlayerListener(BufferingPlayerListener bufferingPlayerListener) {
        this.bufferingPlayerListener = bufferingPlayerListener;
        if (valvoroTVPlayer != null) {
            valvoroTVPlayer.setBufferingPlayerListener(bufferingPlayerListener);
        }
    }

    /**
     * Kept for the same reason as the buffering listener: createPlayer hands it to each player it
     * builds, so it survives restarts.
     */
    public void setOnFetchAvailableQualityListener(VideoPlayer.OnFetchAvailableQualitiesListener fetchAvailableQualitiesListener) {
        this.fetchAvailableQualitiesListener = fetchAvailableQualitiesListener;
        if (valvoroTVPlayer != null) {
            valvoroTVPlayer.setOnFetchAvailableQualitiesListener(fetchAvailableQualitiesListener);
        }
    }

    /**
     * Receives true only when the player is STARTED, PREPARED or PAUSED and the cast service has
     * found devices. Otherwise it receives false.
     */
    public void setChromeCastIsAvailableListener(@NonNull ChromeCastIsAvailableListener chromeCastIsAvailableListener) {
        this.chromeCastIsAvailableListener = chromeCastIsAvailableListener;
    }

    public void setChromeCastStreamListener(ChromeCastStreamListener chromeCastStreamListener) {
        this.chromeCastStreamListener = chromeCastStreamListener;
    }

    /**
     * A null argument restores DefaultErrorHandler, so this setter never leaves the handler null.
     */
    public void setValvoroTVPlayerErrorHandler(ValvoroTVPlayerErrorHandler valvoroTVPlayerErrorHandler) {
        if (valvoroTVPlayerErrorHandler == null) {
            this.valvoroTVPlayerErrorHandler = new DefaultErrorHandler();
        } else {
            this.valvoroTVPlayerErrorHandler = valvoroTVPlayerErrorHandler;
        }
    }

    /**
     * Builds the device list from whatever the current ChromeCastService has discovered so far. It
     * does nothing before startCastDiscovery has created the service, which happens only after the
     * remote config loads with a cafSender and wifi is connected.
     */
    public void showAvailableChromeCastDevicesDialog() {
        if (chromeCastService == null) {
            return;
        }

        ArrayList<ChromeCastDeviceViewModel> vms = new ArrayList<>();
        for (ChromeCast cast: chromeCastService.getDevices()) {
            vms.add(new ChromeCastDeviceViewModel(cast.getName(), cast.getTitle(), cast.getAddress()));
        }

        SelectChromeCastDeviceDialogFragment dialogFragment = new SelectChromeCastDeviceDialogFragment.Builder()
                .devices(vms)
                .build();

        // Targets this fragment, so a device chosen in the dialog arrives at onItemClick below.
        dialogFragment.setTargetFragment(this, LIVE_STREAM_INFO_ERROR_REQUEST_CODE);
        showDialogSafely(dialogFragment, TAG_MESSAGE_DIALOG);
    }

    /**
     * Applied to the current player, and stored so that createPlayer passes it to every later
     * player.
     */
    public void setAdEventsListener(AdEventsListener adEventsListener) {
        this.adEventsListener = adEventsListener;
        if (valvoroTVPlayer != null) {
            valvoroTVPlayer.setAdEventsListener(adEventsListener);
        }
    }

    /**
     * Returns false while no player exists, for example before the remote config has loaded or
     * after removePlayerAndShowError cleared it. Otherwise it returns the player's own result.
     */
    public boolean setQuality(Quality quality) {
        if (valvoroTVPlayer != null) {
            return valvoroTVPlayer.setQuality(quality);
        }
        return false;
    }

    /**
     * Used whenever no custom handler is set. It shows the retry/exit dialog, and showErrorDialog
     * returns early if the fragment is no longer added.
     */
    private class DefaultErrorHandler implements ValvoroTVPlayerErrorHandler {
        @Override
        public void handleError(ErrorCodeType errorType, String errorId) {
            showErrorDialog(errorType, errorId);
        }
    }

    private static final String TAG = ValvoroTVPlayerFragment.class.getSimpleName();
    private static final String TAG_MESSAGE_DIALOG = "message_dialog";
    /**
     * Bundle keys written by onSaveInstanceState only when a player exists. restoreState reads the
     * flags back with false, false and true as defaults when they are absent.
     */
    private static final String STATE_PRE_ROLL_COMPLETED = "pre_roll_completed";
    private static final String STATE_MAIN_VIDEO_PLAYBACK_COMPLETED = "main_video_playback_completed";
    private static final String STATE_PLAYBACK_POSITION = "video_playback_position";
    private static final String STATE_CLOSE_ACTIVITY_ON_RELEASE = "is_need_close_activity_on_release";

    /**
     * Length in milliseconds of every margin and padding animation in configVideoPanel.
     */
    public  static final int DURATION = 300;

    /**
     * Request codes given to setTargetFragment on the dialogs.
     */
    private static final int LIVE_STREAM_INFO_ERROR_REQUEST_CODE = 110;
    private static final int QUALITY_REQUEST_CODE = 111;

    private ValvoroTVPlayerErrorHandler valvoroTVPlayerErrorHandler = new DefaultErrorHandler();

    /**
     * These defaults are no-op listeners, so the callbacks below can call them without null checks
     * until the host supplies real ones.
     */
    private ValvoroTVPlayerListener mValvoroTVPlayerListener = new EmptyValvoroTvPlayerListener() ;
    private AdEventsListener adEventsListener = new EmptyAdEventsListener();
    private BufferingPlayerListener bufferingPlayerListener = new EmptyBufferingPlayerListener();
    private ChromeCastIsAvailableListener chromeCastIsAvailableListener = new ChromeCastIsAvailableListener() {
        @Override
        public void onChromeCastIsAvailableListener(boolean value) {}
    };
    private PanelShowCallback panelShowCallback;
    private ChromeCastStreamListener chromeCastStreamListener;
    private VideoPlayer.OnFetchAvailableQualitiesListener fetchAvailableQualitiesListener;
    /**
     * Once true, startPlayer passes null instead of the pre-roll URLs, so a restart or a recreated
     * fragment does not replay pre-rolls. An error in the pre-roll sets it as well.
     */
    private boolean mPreRollCompleted;
    /**
     * mainVideoWasStarted, mainVideoPlaybackCompleted and mPreRollCompleted together decide in
     * releasePlayer whether the activity is finished.
     */
    private boolean mainVideoWasStarted;
    private boolean mainVideoPlaybackCompleted;
    /**
     * True from onPause until onResume. It is pushed to the player on each change and passed to
     * start, so a player created while paused starts hidden.
     */
    private boolean isHidden;
    private boolean isPictureInPicture;
    /**
     * Read in onDestroyView. It can be changed through setCloseActivityOnRelease and is kept
     * across recreation through the saved state.
     */
    private boolean closeActivityOnRelease = true;
    /**
     * Set by restoreState and cleared by the first startPlayer. While it is true, playback does
     * not start on its own, even when the config asks to play after init.
     */
    private boolean mRestoring;
    /**
     * Set by retry. It makes the next restartPlayer fetch orbit and stream info again instead of
     * reusing the current resolver. restartPlayer clears it before the fetch starts.
     */
    private boolean isNeedToGetNewLiveStreamInfo;
    /**
     * Created on the thread that builds the fragment. It only carries delayed cast-discovery
     * retries, which onPause and onDestroyView remove.
     */
    private Handler handler = new Handler();
    /**
     * Counts player restarts after main-video errors. Only onMainVideoPlaybackError changes it, so
     * the count runs across the fragment's whole life.
     */
    private int retryCount;
    private TextView debugInfo;
    /**
     * Held while cast discovery runs. It is released in onPause and before each new discovery
     * attempt.
     */
    private WifiManager.MulticastLock multicastLock;
    private ChromeCastService chromeCastService;
    private TextView defaultBlackoutMessage;
    private DialogButtonListener dialogButtonListener;
    /**
     * Both provider fields are non-null only while their request is in flight. Completion clears
     * them, and cancelActiveCalls cancels and clears them.
     */
    @Nullable
    private LiveStreamInfoProvider currentLiveStreamInfoProvider = null;
    @Nullable
    private OrbitInfoProvider currentOrbitInfoProvider = null;
    private SecondaryApiErrorListener secondaryApiErrorListener;
    PlayerConfiguration playerConfiguration;
    private DrmInfo drmInfo;
    private LiveStreamInfoResolver liveStreamInfoResolver;
    private PlayerView simpleExoPlayerView;
    private ImageView valvoroLogo;
    private ProgressBar logoProgressBar;
    private ProgressBar largeProgressBar;
    /**
     * widevineError and mpegDashError are escalation steps in markSteamsAsNotWorked, and retry
     * resets them both.
     */
    private boolean widevineError;
    private boolean mpegDashError;
    private GeoInfo geoInfo;
    /**
     * Stored so that initPlayerUi applies a fill type set before the view exists.
     */
    private int resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;
    private LiveStreamControlsView liveStreamVideoPanel;
    private AdVideoControlsView adVideoPanel;
    private ViewGroup playerContainer;
    private OrbitDependentlyDataSource orbitDependentlyDataSource;
    private VastViewOverlay vastViewOverlay = null;

    /**
     * A value of -1 means "use the default derived from the navigation bar" in configVideoPanel.
     * configurePaddings sets these values.
     */
    private int bottomPaddingSetting = -1;
    private int bottomMarginSetting = -1;
    private int rightPaddingSetting = -1;

    /**
     * Retrofit calls in flight. The callbacks remove their call on both success and failure, and
     * onDestroyView cancels whatever remains.
     */
    List<Call> activeCalls;
    private EpgProvider epgProvider;
    private Retrofit retrofit;
    private ValvoroTvPlayerApi valvoroTVPlayer;
    private ValvoroStatiscticCallbacks valvoroTrackerCallbacks;
    CafSender cafSender;

    /**
     * The arguments hold what setupConfiguration maps into PlayerConfiguration, plus
     * "arg_remote_config_url", which initializePlayerFromRemoteConfig reads.
     */
    static ValvoroTVPlayerFragment createNewInstance(Bundle args) {
        ValvoroTVPlayerFragment fragment = new ValvoroTVPlayerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Passed to each player in start. Most events are relayed unchanged to
     * mValvoroTVPlayerListener; the error, pre-roll and blackout events also change this
     * fragment's state or views.
     */
    CompletionCallbacks completionCallbacks = new CompletionCallbacks() {
        @Override
        public void onPauseRollPaused() {
            mValvoroTVPlayerListener.onPausedAdvertValvoroTVPlayer();

        }

        @Override
        public void onPreRollPaused() {
            mValvoroTVPlayerListener.onPausedAdvertValvoroTVPlayer();
        }

        @Override
        public void onPostRollPaused() {
            mValvoroTVPlayerListener.onPausedAdvertValvoroTVPlayer();
        }

        @Override
        public void onPreRollStarted(String adTitle) {
            // The listener is told an ad is playing, and the ad title appears in the debug overlay
            // when isShowDebugInfo is set.
            mValvoroTVPlayerListener.onAdvertValvoroTVPlayer(true);
            tryToShowAdId(adTitle);
        }

        @Override
        public void onPreRollCompleted() {
            mValvoroTVPlayerListener.onAdvertValvoroTVPlayer(false);
            mPreRollCompleted = true;
        }

        @Override
        public void onPreRollError() {
            // A failed pre-roll counts as completed, so restarts skip it instead of retrying it,
            // and the error is reported with ADVERT and the flag false.
            mPreRollCompleted = true;
            mValvoroTVPlayerListener.onErrorValvoroTVPlayer("PreRollError", ErrorCode.ADVERT, false);
        }

        @Override
        public void onStartMainVideo() {
            mainVideoWasStarted = true;
        }

        @Override
        public void onMainVideoPlaybackCompleted() {
            mainVideoPlaybackCompleted = true;
        }

        @Override
        public void onMainVideoPlaybackError() {

            // The listener is told first, with MAIN_VIDEO and the flag true, before any decision
            // to restart or to stop.
            mValvoroTVPlayerListener.onErrorValvoroTVPlayer("Main Video Playback ErrorType", ErrorCode.MAIN_VIDEO, true);

            // Without a resolver, or with its URL queue empty, there is no other source left to
            // try. In that case the player is stopped and the error is shown. Otherwise the player
            // is restarted with the resolver's next source.
            boolean needReloadStream = liveStreamInfoResolver == null
                    || liveStreamInfoResolver.isUrlsQueueEmpty();

            if (needReloadStream) {
                String errorTitle, errorId;
                // The same id goes to the tracker and, through processError, into the dialog text
                // as "#id", which lets a shown error be matched to the tracked one.
                errorId = IdHelper.generateErrorCode();

                // Only the ValvoroTVPlayer subtype has trackMainContentError, so other player
                // types skip the tracking but still show the error.
                if (valvoroTVPlayer != null && valvoroTVPlayer instanceof ValvoroTVPlayer) {
                    errorTitle = StringUtils.createErrorTitle(ErrorCodeType.LS);
                    ((ValvoroTVPlayer) valvoroTVPlayer).trackMainContentError(errorTitle, errorId, ErrorCodeType.LS);
                }
                removePlayerAndShowError(errorId);
            } else {
                // Worked trace: errors one to five raise retryCount from 0 to 5 and restart each
                // time. The sixth error finds 5, resets it to 0, escalates through
                // markSteamsAsNotWorked and restarts. The cycle then repeats.
                if (retryCount >= 5) {
                    retryCount = 0;
                    markSteamsAsNotWorked(null);
                } else {
                    retryCount++;
                }
                restartPlayer();
            }
        }

        @Override
        public void onPostRollStarted(String adTitle) {
            // Post-, pause- and mid-roll events follow the same pattern as pre-roll, but they do
            // not touch mPreRollCompleted. Start reports true, completion reports false, and
            // errors report ADVERT with the flag false.
            mValvoroTVPlayerListener.onAdvertValvoroTVPlayer(true);
            tryToShowAdId(adTitle);
        }

        @Override
        public void onPostRollCompleted() {
            mValvoroTVPlayerListener.onAdvertValvoroTVPlayer(false);
        }

        @Override
        public void onPostRollError() {
            mValvoroTVPlayerListener.onErrorValvoroTVPlayer("PostRollError", ErrorCode.ADVERT, false);
        }

        @Override
        public void onPauseRollStarted(String adTitle) {
            mValvoroTVPlayerListener.onAdvertValvoroTVPlayer(true);
            tryToShowAdId(adTitle);
        }

        @Override
        public void onPauseRollCompleted() {
            mValvoroTVPlayerListener.onAdvertValvoroTVPlayer(false);
        }

        @Override
        public void onPauseRollError() {
            mValvoroTVPlayerListener.onErrorValvoroTVPlayer("PauseRollError", ErrorCode.ADVERT, false);
        }

        @Override
        public void onClickThrough(String clickThroughUrl) {
            // openBrowser strips control whitespace and does nothing if no activity can handle the
            // URL.
            openBrowser(clickThroughUrl);
        }

        @Override
        public void showQualityControl(List<Quality> availableQualities) {
            // The player supplies the list. showQualitySelectDialog casts it to ArrayList and
            // reads the current quality and bitrate from the player.
            showQualitySelectDialog(availableQualities);
        }

        @Override
        public void onTimeLineChanged(long currentTime, long duration) {
            mValvoroTVPlayerListener.onTimelineChanged(currentTime);
            // Shown only when isShowDebugInfo is set. The time is formatted by
            // TimeUtils.getFormattedDate.
            tryToShowTimeLineInfo(currentTime);
        }

        @Override
        public void onMute(boolean muted) {
            mValvoroTVPlayerListener.onMute(muted);
        }

        @Override
        public void onPlayClick() {
            mValvoroTVPlayerListener.onPlayClick();
        }

        @Override
        public void onPauseClick() {
            mValvoroTVPlayerListener.onPauseClick();
        }

        @Override
        public void onStopClick() {
            mValvoroTVPlayerListener.onStopClick();
        }

        @Override
        public void onNextClick() {
            mValvoroTVPlayerListener.onNextClick();
        }

        @Override
        public void onPreviousClick() {
            mValvoroTVPlayerListener.onPreviousClick();
        }

        @Override
        public void onSeek(int startVolume) {
            mValvoroTVPlayerListener.onSeek(startVolume);
        }

        @Override
        public void onQualityClick() {
            mValvoroTVPlayerListener.onQualityClick();
        }

        @Override
        public void onMidRollStarted(String adTitle) {
            mValvoroTVPlayerListener.onAdvertValvoroTVPlayer(true);
            tryToShowAdId(adTitle);
        }

        @Override
        public void onMidRollPaused() {
            mValvoroTVPlayerListener.onPausedAdvertValvoroTVPlayer();
        }

        @Override
        public void onMidRollCompleted() {
            mValvoroTVPlayerListener.onAdvertValvoroTVPlayer(false);
        }

        @Override
        public void onMidRollError() {
            mValvoroTVPlayerListener.onErrorValvoroTVPlayer("MidRollError", ErrorCode.ADVERT, false);
        }

        @Override
        public void onBlackoutStart(boolean isBlackoutForChannel) {
            // Only a channel-wide blackout changes the views. It hides the logo and both progress
            // bars, then shows the default blackout text. Other blackouts are ignored here.
            if (isBlackoutForChannel) {
                hideWelcomeProgressBar();
                hideValvoroWelcomeMessage();
                showDefaultBlackoutMessage();
            }
        }

        @Override
        public void onBlackoutFinish(boolean isBlackoutForChannel) {
            if (isBlackoutForChannel) {
                hideDefaultBlackoutMessage();
            }
        }

        @Override
        public void onStreamPlayerDisabled(boolean isNoAdContent) {
            // The large progress bar appears only for the no-ad-content case, and enabling the
            // stream player hides both bars again for the same case.
            if (isNoAdContent)
                largeProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStreamPlayerEnabled(boolean isNoAdContent) {
            if (isNoAdContent) {
                logoProgressBar.setVisibility(View.GONE);
                largeProgressBar.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Receives the result of the LiveStreamInfoProvider request started in streamDataReceiver, and
     * turns it into a resolver and a player start, or into an error.
     */
    private LiveStreamInfoProvider.LiveStreamPlaylistListener playlistListener =
            new LiveStreamInfoProvider.LiveStreamPlaylistListener() {

        @Override
        public void onComplete(LiveStreamInfo liveStreamInfo) {
            // The provider is cleared first, so cancelActiveCalls no longer cancels a finished
            // request. The isAdded check drops results that arrive after the fragment has left its
            // activity.
            currentLiveStreamInfoProvider = null;
            if (isAdded()) {
                if (liveStreamInfo != null) {
                    geoInfo = GeoInfoMapper.mapToGeInfo(liveStreamInfo);
                    // A new resolver replaces any earlier one, so its URL queue starts fresh,
                    // ordered by getSrcOrder and limited to getOneUrlMaxTries attempts per URL.
                    liveStreamInfoResolver = new LiveStreamInfoResolver(liveStreamInfo,
                            playerConfiguration.getSrcOrder(),
                            playerConfiguration.getOneUrlMaxTries());

                    // After a state restore, playback waits even if isPlayAfterInit is true.
                    startPlayer(!mRestoring
                            && playerConfiguration.isPlayAfterInit());
                } else {
                    // A null result is reported as an LS error without an id and without tracking.
                    processError(ErrorCodeType.LS, null);
                }
            }
        }

        @Override
        public void onAdsConfigFetchError(String errorTitle) {
            // Reported as a creative error with a null first argument, and only if the tracker
            // already exists.
            if (valvoroTrackerCallbacks != null) {
                Throwable error = new IllegalArgumentException("Ad config fetch error: " + errorTitle);
                valvoroTrackerCallbacks.creativeError(null, error);
            }
        }

        @Override
        public void onSecondaryApiRequestHttpErrorCode(int errorCode, @NotNull String url,  @Nullable Throwable throwable) {
            if (secondaryApiErrorListener != null) {
                secondaryApiErrorListener.onRequestHttpErrorCode(errorCode, url, throwable);
            }
        }

        @Override
        public void onSecondaryApiParseResponseError(@NotNull String errorTitle, @Nullable Throwable throwable) {
            if (secondaryApiErrorListener != null) {
                secondaryApiErrorListener.onParseResponseError(errorTitle, throwable);
            }
        }

        // PTB goes straight to processError, with no tracking and no id. Every other type is
        // tracked with a new id, and the same id appears in the dialog text.
        @Override
        public void onError(ErrorCodeType errorType) {
            currentLiveStreamInfoProvider = null;
            if (isAdded()) {

                switch (errorType) {
                    case PTB:
                        processError(errorType, null);
                        break;
                    default:
                        String errorId = IdHelper.generateErrorCode();
                        String errorTitle = StringUtils.createErrorTitle(errorType);
                        Throwable error = new StreamException("Stream balancer config fetch error");
                        trackError(errorTitle, error, errorId, errorType);
                        processError(errorType, errorId);
                }

            }
        }
    };

    /**
     * Callback of OrbitInfoProvider. It builds the EPG provider, hands it to the tracker, maps the
     * orbit data, then starts the live-stream info request. The EPG step must come first so the
     * tracker receives the provider before playback begins.
     */
    private StreamDataCallback streamDataReceiver = new StreamDataCallback() {
        @Override
        public void collectStreamDataSource(@NotNull LiveStreamApiDataSource collectedDataSource) {

            // A null EPG URL leaves any earlier epgProvider in place.
            initEpgProvider(collectedDataSource.getEpgUrl());

            if (valvoroTrackerCallbacks instanceof ValvoroStatisticTracker) {
                ValvoroStatisticTracker valvoroStatisticTracker =
                        (ValvoroStatisticTracker) valvoroTrackerCallbacks;
                valvoroStatisticTracker.setEpgProvider(epgProvider);
            }

            // The orbit request has finished, so cancelActiveOrbitInfoProviderCall must not touch
            // it any more.
            currentOrbitInfoProvider = null;

            orbitDependentlyDataSource = OrbitDependentlyDataSourceMapper.map(collectedDataSource);

            currentLiveStreamInfoProvider = new LiveStreamInfoProvider(retrofit, collectedDataSource, playerConfiguration.getCdnDomain());
            currentLiveStreamInfoProvider.requestLiveStreamInfo(playlistListener);
        }

        @Override
        public void sendSelectedTimezone(@Nullable String selectedTimezone) {
            Loggi.d("SELECTED_TIMEZONE", "selected timezone is: " + selectedTimezone);
            mValvoroTVPlayerListener.onTimezoneChanged(selectedTimezone);
        }
    };

    /**
     * Registered in onResume and unregistered in onPause. Every wifi state change re-runs
     * discovery with the last cafSender, and this is a no-op while the remote config has not
     * supplied one.
     */
    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            startCastDiscovery(cafSender);
        }
    };

    /**
     * Returns the wifi interface address as an InetAddress. If either lookup throws
     * UnknownHostException, the value assigned so far is returned.
     */
    private InetAddress getDeviceIpAddress(WifiManager wifiManager) {
        InetAddress result = null;
        try {
            // fallback address
            result = InetAddress.getByName("10.0.0.2");

            // figure out our wifi address, otherwise bail
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // The int holds the address with the first octet in the lowest byte. Masking with 0xff
            // after each shift also discards sign bits from the arithmetic shift.
            int intaddr = wifiInfo.getIpAddress();
            // Example: intaddr 0x0101A8C0 becomes the bytes 0xC0, 0xA8, 0x01, 0x01, which is
            // 192.168.1.1.
            byte[] byteaddr = new byte[]{(byte) (intaddr & 0xff), (byte) (intaddr >> 8 & 0xff),
                    (byte) (intaddr >> 16 & 0xff), (byte) (intaddr >> 24 & 0xff)};
            result = InetAddress.getByAddress(byteaddr);
        } catch (UnknownHostException ex) {
            ex.printStackTrace();
        }

        return result;
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
    }

    /**
     * The order matters. activeCalls must exist before onViewCreated enqueues the config call, and
     * the configuration must exist before Retrofit because the timeouts come from it. restoreState
     * runs last so its flags override the field defaults.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activeCalls = new ArrayList<>();
        // Installs the shared cookie manager as the process-wide default, so HTTP requests made
        // through java.net share cookies.
        setupCookieHandler();
        playerConfiguration = setupConfiguration();

        retrofit = RetrofitOkHttpClient.getClient(ValvoroSDK.getInstance(),
                playerConfiguration.getConnectTimeout(),
                playerConfiguration.getReadTimeout());

        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
    }

    /**
     * The base layout is inflated, then the configurable ad-controls and live-stream-controls
     * layouts are added to it as children, in that order. The player view and panels found later
     * come from these three layouts.
     */
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_valvoro_player, container, false);

        int adResId = playerConfiguration.getResAdControls();
        int playerResId = getCorrectPlayerResId();

        inflater.inflate(adResId, (ViewGroup) view, true);
        inflater.inflate(playerResId, (ViewGroup) view, true);

        return view;
    }

    private int getCorrectPlayerResId() {
        return playerConfiguration.getResLiveStreamControls();
    }

    /**
     * Every view must be looked up before configVideoPanel and before the remote config request,
     * because createPlayer later passes these views to the player.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initAdContainer(view);
        initVitinaLogo(view);
        initDefaultBlackoutMessageView(view);
        initPlayerUi(view);
        initDebugInfoView(view);

        configVideoPanel(view, getResources().getConfiguration().orientation);

        // Starts the async chain of remote config, tracker and cast setup, then initializePlayer,
        // orbit info and live-stream info, and finally startPlayer.
        initializePlayerFromRemoteConfig();
    }

    /**
     * Mirrors onPause. The receiver registered here is unregistered there, and Android throws if a
     * receiver is unregistered without being registered.
     */
    @Override
    public void onResume() {
        super.onResume();
        isHidden = false;
        if (valvoroTVPlayer != null && valvoroTVPlayer instanceof ValvoroTvPlayerLifecycleBehaviour) {
            ((ValvoroTvPlayerLifecycleBehaviour) valvoroTVPlayer).setHiddenState(isHidden);
        }
        IntentFilter wifiStateChangedFilter = new IntentFilter();
        wifiStateChangedFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        getContext().registerReceiver(wifiStateReceiver, wifiStateChangedFilter);
    }

    /**
     * Each change is forwarded to the tracker when it is a ValvoroStatisticTracker, and to the
     * player when it is a ValvoroTVPlayer. The player also gets stopAdIfNeed on every change.
     */
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
        isPictureInPicture = isInPictureInPictureMode;
        if (valvoroTrackerCallbacks != null && valvoroTrackerCallbacks instanceof ValvoroStatisticTracker) {
            ((ValvoroStatisticTracker) valvoroTrackerCallbacks).setOnPipMode(isPictureInPicture);
        }

        if (valvoroTVPlayer == null || !(valvoroTVPlayer instanceof ValvoroTVPlayer)) return;
        ValvoroTVPlayer valvoroTVPlayer = (ValvoroTVPlayer) this.valvoroTVPlayer;
        valvoroTVPlayer.setIsInPictureOnPicture(isPictureInPicture);
        valvoroTVPlayer.stopAdIfNeed();
    }

    private boolean isStateCorrectForChromeCast() {
        if (valvoroTVPlayer == null) {
            return false;
        }

        VideoPlayer.State state = valvoroTVPlayer.getState();
        return isStateCorrectForChromeCast(state);
    }

    /**
     * Cast is offered only while the local player is STARTED, PREPARED or PAUSED.
     */
    private boolean isStateCorrectForChromeCast(VideoPlayer.State state) {
        return state == VideoPlayer.State.STARTED ||
                state == VideoPlayer.State.PREPARED ||
                state == VideoPlayer.State.PAUSED;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (valvoroTVPlayer != null && valvoroTVPlayer instanceof ValvoroTvPlayerLifecycleBehaviour) {
            ((ValvoroTvPlayerLifecycleBehaviour) valvoroTVPlayer).resumeFromBackground();
        }
    }

    /**
     * Besides hiding the player, this releases the multicast lock and drops pending discovery
     * retries, which stops the 2000 ms retry loop of startCastDiscovery. The wifi receiver is then
     * unregistered.
     */
    @Override
    public void onPause() {
        super.onPause();
        isHidden = true;
        if (valvoroTVPlayer != null && valvoroTVPlayer instanceof ValvoroTvPlayerLifecycleBehaviour) {
            ((ValvoroTvPlayerLifecycleBehaviour) valvoroTVPlayer).setHiddenState(isHidden);
        }
        if (multicastLock != null && multicastLock.isHeld()) {
            multicastLock.release();
            multicastLock = null;
        }
        handler.removeCallbacksAndMessages(null);
        getContext().unregisterReceiver(wifiStateReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
        Loggi.d(TAG, "onStop");
        if (valvoroTVPlayer != null && valvoroTVPlayer instanceof ValvoroTvPlayerLifecycleBehaviour) {
            ((ValvoroTvPlayerLifecycleBehaviour) valvoroTVPlayer).hidePlayer();
        }
    }

    /**
     * Requests are cancelled and the tracker is released before the player stops. releasePlayer
     * may finish the activity when closeActivityOnRelease is true. Pending retries are removed and
     * the cast service is stopped last.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Loggi.d(TAG, "onDestroyView");
        releaseEpgProvider();
        cancelActiveCalls();
        clearTracker();
        releasePlayer(closeActivityOnRelease);
        handler.removeCallbacksAndMessages(null);

        if (chromeCastService != null)
            chromeCastService.stop();
    }

    /**
     * Reapplies the navigation-bar margins and paddings for the new orientation once the next
     * layout pass completes.
     */
    @Override
    public void onConfigurationChanged(@NotNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        View view = getView();

        if (view != null) {
            configVideoPanel(view, newConfig.orientation);
        }
    }

    /**
     * Nothing is saved while no player exists, so a recreated fragment then falls back to the
     * restoreState defaults.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        if (valvoroTVPlayer != null) {
            Loggi.d(TAG, "onSaveInstanceState" + "mPreRollCompleted=" + mPreRollCompleted + " mValvoroTVPlayer.getCurrentPlaybackPosition()="
                    + valvoroTVPlayer.getCurrentPlaybackPosition());
            outState.putBoolean(STATE_PRE_ROLL_COMPLETED, mPreRollCompleted);
            outState.putBoolean(STATE_MAIN_VIDEO_PLAYBACK_COMPLETED, mainVideoPlaybackCompleted);
            outState.putSerializable(STATE_PLAYBACK_POSITION, new PlaybackPosition(valvoroTVPlayer.getCurrentWindowIndex(), valvoroTVPlayer.getCurrentPlaybackPosition()));
            outState.putBoolean(STATE_CLOSE_ACTIVITY_ON_RELEASE, closeActivityOnRelease);
        }
    }

    /**
     * Finds the logo and both progress bars, then shows either the logo with its small bar or the
     * large bar alone, depending on isLogoVisible.
     */
    private void initVitinaLogo(View view) {
        valvoroLogo = (ImageView) view.findViewById(R.id.logo_valvoro);
        logoProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        largeProgressBar = (ProgressBar) view.findViewById(R.id.large_progress_bar);

        if (playerConfiguration.isLogoVisible()) {
            showValvoroLogo();
        } else {
            hideValvoroLogo();
        }
    }

    private void initDefaultBlackoutMessageView(View view) {
        defaultBlackoutMessage = (TextView) view.findViewById(R.id.blackout_default_message);
        // INVISIBLE rather than GONE keeps the text's layout space while it is hidden.
        defaultBlackoutMessage.setVisibility(View.INVISIBLE);
    }

    /**
     * The player view's built-in controller is disabled, because the custom live-stream and ad
     * panels found here supply the controls. The ad panel starts gone.
     */
    private void initPlayerUi(View view) {
        liveStreamVideoPanel = (LiveStreamControlsView) view.findViewById(R.id.live_stream_controls);
        liveStreamVideoPanel.isTvPlayer(playerConfiguration.isTvPlayer());
        liveStreamVideoPanel.setProgressBarVisibility(playerConfiguration.isProgressBarVisible());
        adVideoPanel = (AdVideoControlsView) view.findViewById(R.id.ad_video_controls);
        adVideoPanel.isTvPlayer(playerConfiguration.isTvPlayer());
        adVideoPanel.gone();

        simpleExoPlayerView = (PlayerView) view.findViewById(R.id.player_view);
        simpleExoPlayerView.setResizeMode(resizeMode);
        simpleExoPlayerView.setUseController(false);
        simpleExoPlayerView.requestFocus();
        simpleExoPlayerView.setBackgroundColor(playerConfiguration.getBackgroundColor());
        simpleExoPlayerView.setShutterBackgroundColor(playerConfiguration.getBackgroundColor());
    }

    private void initDebugInfoView(View view) {
        debugInfo = (TextView) view.findViewById(R.id.debug_info);
    }

    private void setupCookieHandler() {
        // Compared by identity, so the default is replaced only when another handler, or none, is
        // installed.
        if (CookieHandler.getDefault() != DefaultValues.DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DefaultValues.DEFAULT_COOKIE_MANAGER);
        }
    }

    /**
     * Starts from PlayerConfiguration.createConfiguration and applies three mapping steps from the
     * arguments. Remote values are merged later by populateWithRemoteConfig.
     */
    private PlayerConfiguration setupConfiguration() {
        final Bundle bundle = getArguments();
        PlayerConfiguration playerConfiguration = PlayerConfiguration.createConfiguration();

        ConfigurationMapper.initDeviceType(bundle, playerConfiguration);
        ConfigurationMapper.initPlayerControls(bundle, playerConfiguration);
        ConfigurationMapper.initOptionalPlayerBehaviour(bundle, playerConfiguration);

        return playerConfiguration;
    }

    /**
     * Missing arguments give an empty URL. A successful response with an actual config sets things
     * up and continues to initializePlayer. A config that is not actual, or a missing body, result
     * or config, gives API0DE. An HTTP error or a failed call gives API0NW.
     */
    private void initializePlayerFromRemoteConfig() {
        String remoteConfigUrl = getArguments() != null ?
                getArguments().getString("arg_remote_config_url", "") : "";

        PlayerConfigApi configApi = RetrofitSimpleClient.getClient().create(PlayerConfigApi.class);
        Call<JsonRpcResult<Config<RemoteConfig>>> configCall = configApi.getRemoteConfig(remoteConfigUrl);
        // Tracked so that onDestroyView can cancel it. Both callbacks remove it again.
        activeCalls.add(configCall);
        configCall.enqueue(new Callback<JsonRpcResult<Config<RemoteConfig>>>() {
            @Override
            public void onResponse(@NonNull Call<JsonRpcResult<Config<RemoteConfig>>> call,
                                   @NonNull Response<JsonRpcResult<Config<RemoteConfig>>> response) {
                activeCalls.remove(call);

                if (response.isSuccessful()) {
                    if (response.body() != null && response.body().getResult() != null &&
                            response.body().getResult().getConfig() != null) {
                        RemoteConfig config = response.body().getResult().getConfig();
                        if (config.isActual()) {
                            playerConfiguration.populateWithRemoteConfig(config);
                            Loggi.d(config.toString());
                            // Marks the configuration COMPLETE, which makes retry restart the
                            // player instead of fetching the config again.
                            playerConfiguration.setConfigurationComplete();
                            // Must run before initializePlayer, because initValvoroTracker creates
                            // the secondaryApiErrorListener that the OrbitInfoProvider receives.
                            initValvoroTracker(playerConfiguration.getTracking());
                            cafSender = config.getCafSender();
                            startCastDiscovery(cafSender);
                            // initializePlayer runs only from this completion callback. The
                            // callback returns null because its type requires a return value.
                            AdFoxProvider.INSTANCE.updateLpdid(ValvoroSDK.getInstance(),
                                    playerConfiguration.getAdfoxGetIdUrl(),
                                    playerConfiguration.isAdSendCookies(),
                                    playerConfiguration.getUserAgent(),
                                    () -> {
                                        initializePlayer();
                                        return null;
                                    });
                        } else {
                            processError(ErrorCodeType.API0DE, null);
                        }
                    } else {
                        processError(ErrorCodeType.API0DE, null);
                    }
                } else {
                    processError(ErrorCodeType.API0NW, null);
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonRpcResult<Config<RemoteConfig>>> call, @NonNull Throwable throwable) {
                Loggi.e("GET_REMOTE_CONFIG_ERROR ", throwable);

                activeCalls.remove(call);
                processError(ErrorCodeType.API0NW, null);
            }
        });
    }

    /**
     * Sets only flags. The player itself is rebuilt by the normal config chain, and mRestoring
     * makes that first start wait.
     */
    private void restoreState(@NonNull Bundle savedState) {
        mRestoring = true;
        mPreRollCompleted = savedState.getBoolean(STATE_PRE_ROLL_COMPLETED);
        mainVideoPlaybackCompleted = savedState.getBoolean(STATE_MAIN_VIDEO_PLAYBACK_COMPLETED);
        closeActivityOnRelease = savedState.getBoolean(STATE_CLOSE_ACTIVITY_ON_RELEASE, true);
        Loggi.d(TAG, "onCreate ::" + " mRestoring=" + mRestoring);
    }

    public void setCloseActivityOnRelease(boolean closeActivityOnRelease) {
        this.closeActivityOnRelease = closeActivityOnRelease;
    }

    /**
     * A null listener is ignored and the current listener is kept, so mValvoroTVPlayerListener is
     * never null.
     */
    public void setValvoroTVPlayerListener(ValvoroTVPlayerListener valvoroTVPlayerListener) {
        if (valvoroTVPlayerListener != null) {
            this.mValvoroTVPlayerListener = valvoroTVPlayerListener;
        }
    }

    /**
     * Stored in resizeMode, so initPlayerUi applies it when the view is not created yet. Otherwise
     * it is applied at once.
     */
    public void setPlayerViewFillType(int fillType) {
        resizeMode = fillType;
        if (simpleExoPlayerView != null) {
            simpleExoPlayerView.setResizeMode(resizeMode);
        }
    }

    /**
     * Waits for a layout pass, then moves the panels and player clear of the navigation bar. When
     * the activity is gone, the listener is removed without changes.
     */
    private void configVideoPanel(final View view, final int orientation) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                FragmentActivity activity = getActivity();

                if (activity != null) {
                    SystemUiBarSize systemUiBarSize = new SystemUiBarSize(activity);

                    // Example: with a root height of 1920 the limit is 480, so a 144 bar proceeds.
                    // Returning here skips the removal below, so the listener runs again on the
                    // next layout.
                    if (systemUiBarSize.getNavigationBarHeight() > (view.getRootView().getHeight() / 4)) {
                        return;
                    }

                    final int NO_VALUE = -1;

                    // In portrait the bar sits below, so it sets the bottom margin and padding. In
                    // landscape it sets the right padding of the quality button. Example: portrait
                    // with a 144 bar gives margin 144, right padding 0 and bottom padding 144.
                    int defaultBottomMargin = orientation == Configuration.ORIENTATION_PORTRAIT ? systemUiBarSize.getNavigationBarHeight() : 0;
                    int defaultRightPadding = orientation != Configuration.ORIENTATION_PORTRAIT ? systemUiBarSize.getNavigationBarHeight() : 0;
                    int defaultBottomPadding = orientation == Configuration.ORIENTATION_PORTRAIT ? systemUiBarSize.getNavigationBarHeight() : 0;

                    // Values set through configurePaddings override the defaults unless they are
                    // -1.
                    int bottomMargin = bottomMarginSetting != NO_VALUE ? bottomMarginSetting : defaultBottomMargin;
                    int rightPadding = rightPaddingSetting != NO_VALUE ? rightPaddingSetting : defaultRightPadding;
                    int bottomPadding = bottomPaddingSetting != NO_VALUE ? bottomPaddingSetting : defaultBottomPadding;

                    FrameLayout.LayoutParams liveStreamParams = (FrameLayout.LayoutParams) liveStreamVideoPanel.getLayoutParams();
                    animateBottomMargin(liveStreamParams, bottomMargin, liveStreamVideoPanel);

                    View qualityButton = liveStreamVideoPanel.findViewById(R.id.qualityButton);
                    animateRightPadding(rightPadding, qualityButton);

                    FrameLayout.LayoutParams adParams = (FrameLayout.LayoutParams) adVideoPanel.getLayoutParams();
                    animateBottomMargin(adParams, bottomMargin, adVideoPanel);

                    animateBottomPadding(bottomPadding, simpleExoPlayerView);
                }

                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Pass -1 for a param to use the default value for it
     * */
    public void configurePaddings(int bottomPadding, int rightPadding) {
        // The same value sets both bottom padding and bottom margin. The change takes effect on
        // the next configVideoPanel run, on view creation or on a configuration change.
        bottomPaddingSetting = bottomPadding;
        bottomMarginSetting = bottomPadding;
        rightPaddingSetting = rightPadding;
    }

    /**
     * Animates from the current margin to the target. Changing LayoutParams does not trigger a
     * layout by itself, so each frame calls requestLayout.
     */
    private void animateBottomMargin(final FrameLayout.LayoutParams params,
                                     final int bottomMargin, final View view) {
        ValueAnimator bottomMarginAnimator = ValueAnimator.ofInt(params.bottomMargin, bottomMargin);
        bottomMarginAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                params.bottomMargin = (Integer) animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        bottomMarginAnimator.setDuration(DURATION);
        bottomMarginAnimator.start();
    }

    /**
     * Animates only the right padding, re-reading the other three sides each frame so they keep
     * their current values.
     */
    private void animateRightPadding(final int rightPadding, final View view) {
        ValueAnimator bottomMarginAnimator = ValueAnimator.ofInt(view.getPaddingRight(), rightPadding);
        bottomMarginAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setPadding(
                        view.getPaddingLeft(),
                        view.getPaddingTop(),
                        (Integer) animation.getAnimatedValue(),
                        view.getPaddingBottom()
                );
                view.requestLayout();
            }
        });
        bottomMarginAnimator.setDuration(DURATION);
        bottomMarginAnimator.start();
    }

    /**
     * Animates only the bottom padding of the player view, leaving the other sides as they are.
     */
    private void animateBottomPadding(final int bottomPadding, final View view) {
        ValueAnimator bottomMarginAnimator = ValueAnimator.ofInt(view.getPaddingBottom(), bottomPadding);
        bottomMarginAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setPadding(
                        view.getPaddingLeft(),
                        view.getPaddingTop(),
                        view.getPaddingRight(),
                        (Integer) animation.getAnimatedValue()
                );
                view.requestLayout();
            }
        });
        bottomMarginAnimator.setDuration(DURATION);
        bottomMarginAnimator.start();
    }

    /**
     * Called only from initializePlayer. It forwards metadata timeline changes to the host
     * listener.
     */
    private void setMetaListeners() {
        valvoroTVPlayer.setOnMetadataChangeListener(
                (timeline) -> mValvoroTVPlayerListener.onTimelineChanged(timeline));
    }

    /**
     * Must run on every new player, so both initializePlayer and restartPlayer call it after
     * createPlayer.
     */
    private void setSkipListeners() {
        valvoroTVPlayer.setOnSkipNextListener(() -> mValvoroTVPlayerListener.onSkipNext());
        valvoroTVPlayer.setOnSkipPreviousListener(() -> mValvoroTVPlayerListener.onSkipPrevious());
    }

    /**
     * Removes any error dialog still shown, then creates the player and starts the orbit lookup.
     * Playback itself begins later, once the stream info arrives through streamDataReceiver and
     * playlistListener.
     */
    final void initializePlayer() {
        dismissDialogIfExist(TAG_MESSAGE_DIALOG);

        valvoroTVPlayer = createPlayer();

        if (simpleExoPlayerView != null) {
            valvoroTVPlayer.setDisplay(simpleExoPlayerView);
        }

        currentOrbitInfoProvider = new OrbitInfoProvider(
                retrofit,
                playerConfiguration,
                streamDataReceiver,
                secondaryApiErrorListener);
        currentOrbitInfoProvider.setUpCurrentOrbit();

        setSkipListeners();
        setMetaListeners();
    }

    /**
     * The ads SDK type picks the player class. Listeners stored in fields are injected here, so
     * they survive every recreation by restartPlayer.
     */
    private ValvoroTvPlayerApi createPlayer() {
        ValvoroTvPlayerApi player = null;

        switch (playerConfiguration.getAdsSdkType()) {
            case ADS_LEGACY:
                player = new LegacyValvoroTVPlayer(
                        adVideoPanel, liveStreamVideoPanel, playerConfiguration.getUserAgent(),
                        simpleExoPlayerView, bufferingPlayerListener, adEventsListener, isPictureInPicture);
                break;
            case ADS_MODERN:
                player = new ModernValvoroTVPlayer(
                        adVideoPanel, liveStreamVideoPanel, playerConfiguration.getUserAgent(),
                        playerContainer, playerConfiguration.isTvPlayer(), simpleExoPlayerView,
                        bufferingPlayerListener, adEventsListener, isPictureInPicture);
                // The supplier returns the overlay set at this moment.
                if (vastViewOverlay != null) {
                    ((ModernValvoroTVPlayer)player).setVastViewOverlayProducer(
                            () -> vastViewOverlay);
                }
                break;
        }

        player.setOnFetchAvailableQualitiesListener(fetchAvailableQualitiesListener);
        // Reports false when no cast service exists. Otherwise it reports true only for a
        // cast-ready state with devices found.
        player.setOnChromeCastStateAvailableListener(
                (state) -> {
                    if (chromeCastIsAvailableListener == null) {
                        return;
                    }

                    if (chromeCastService == null) {
                        this.chromeCastIsAvailableListener.onChromeCastIsAvailableListener(
                                false);
                        return;
                    }

                    this.chromeCastIsAvailableListener.onChromeCastIsAvailableListener(
                            isStateCorrectForChromeCast(state) && chromeCastService.isAvailableDevices());
                });

        return player;
    }

    /**
     * Any old tracker is released first. The error listener is created before the new tracker, and
     * it reads valvoroTrackerCallbacks on each call, so it always reaches the current tracker and
     * drops errors after clearTracker.
     */
    final void initValvoroTracker(Tracking trackingConfig) {
        clearTracker();
        initSecondaryApiErrorListener();
        TrackingInfo trackingInfo = TrackingConfigMapper.mapConfigToInfo(trackingConfig);
        valvoroTrackerCallbacks = new ValvoroStatisticTracker(trackingInfo);
    }

    private void initSecondaryApiErrorListener() {
        secondaryApiErrorListener = new SecondaryApiErrorListener() {
            @Override
            public void onParseResponseError(@NotNull String message, @Nullable Throwable error) {
                if (valvoroTrackerCallbacks != null) {
                    valvoroTrackerCallbacks.onApiParseResponseError(message, error);
                }
            }

            @Override
            public void onRequestHttpErrorCode(int errorCode, @NotNull String message, @Nullable Throwable throwable) {
                if (valvoroTrackerCallbacks != null) {
                valvoroTrackerCallbacks.onApiRequestHttpErrorCode(errorCode, message, throwable);
            }
            }
        };
    }

    /**
     * EPG errors are routed through secondaryApiErrorListener, so they reach the tracker like
     * other secondary API errors.
     */
    private void initEpgProvider(@Nullable String collectedEpgUrl) {

        if (collectedEpgUrl != null) {
            EpgApiListener epgApiListener = new EpgApiListener() {
                @Override
                public void onEpgApiParseResponseError(@NotNull String message, @NotNull Throwable error) {
                    if (secondaryApiErrorListener != null) {
                        secondaryApiErrorListener.onParseResponseError(message, error);
                    }
                }

                @Override
                public void onEpgApiRequestHttpErrorCode(int errorCode, @NotNull String url, @Nullable Throwable throwable) {
                    if (secondaryApiErrorListener != null) {
                        secondaryApiErrorListener.onRequestHttpErrorCode(errorCode, url, throwable);
                    }
                }
            };

            epgProvider = new EpgProvider(collectedEpgUrl, epgApiListener);
        }
    }

    /**
     * Requires a non-null player and resolver. DRM info is computed first because the mapper needs
     * it. Clearing mRestoring here means later restarts play at once.
     */
    private void startPlayer(boolean playImmediately) {
        initDrmInfo();
        mRestoring = false;

        valvoroTVPlayer.onVideoResolutionChangedListener(
                (videoWidth, videoHeight) -> {
                    mValvoroTVPlayerListener.onVideoResolutionChanged(videoWidth, videoHeight);
                }
        );

        SourceInfo source;
        try {
            // An empty URL queue throws EmptyUrlsQueueException, which is reported as an LS error
            // without an id, and the player is not started.
            source = liveStreamInfoResolver.getActualStreamData();
        } catch (EmptyUrlsQueueException e) {
            processError(ErrorCodeType.LS, null);
            return;
        }

        List<String> preRolls = liveStreamInfoResolver.getPreRollUrls();
        PlayerDataSource dataSource = PlayerDataSourceMapper.mapDataToLivePlayerDataSource(
                liveStreamInfoResolver,
                source,
                drmInfo,
                playerConfiguration,
                playImmediately,
                mPreRollCompleted ? null : preRolls,
                geoInfo,
                orbitDependentlyDataSource,
                secondaryApiErrorListener
        );

        // Passing isHidden means a player started while the fragment is paused begins hidden.
        valvoroTVPlayer.start(dataSource, completionCallbacks, isHidden, valvoroTrackerCallbacks, epgProvider);

        // The host is told about every new player, including each one created by a restart.
        mValvoroTVPlayerListener.onInitValvoroTVPlayer(valvoroTVPlayer);
        hideValvoroWelcomeMessage();
    }

    /**
     * Plays at once unless a state restore is still pending.
     */
    private void restartPlayer() {
        restartPlayer(!mRestoring);
    }

    /**
     * Stops the old player and releases the tracker but keeps it in the field, so the new player
     * receives the same tracker instance.
     */
    private void restartPlayer(boolean playImmediately) {
        Loggi.d(TAG, "restartPlayer");
        if (valvoroTVPlayer != null) {
            valvoroTVPlayer.stop();
        }
        if (valvoroTrackerCallbacks != null) {
            valvoroTrackerCallbacks.releaseTracker();
        }

        valvoroTVPlayer = createPlayer();

        if (simpleExoPlayerView != null) {
            valvoroTVPlayer.setDisplay(simpleExoPlayerView);
        }

        // After retry, the stream info is fetched again through the orbit provider. Otherwise the
        // existing resolver supplies the next source.
        if (isNeedToGetNewLiveStreamInfo) {
            isNeedToGetNewLiveStreamInfo = false;

            currentOrbitInfoProvider = new OrbitInfoProvider(
                    retrofit,
                    playerConfiguration,
                    streamDataReceiver,
                    secondaryApiErrorListener);
            currentOrbitInfoProvider.setUpCurrentOrbit();
        } else {
            startPlayer(playImmediately);
        }

        setSkipListeners();
    }

    /**
     * Finishes the activity only when forced and either nothing has played yet or the main video
     * has finished. For example, a pre-roll that is done with a main video still running does not
     * finish it.
     */
    private void releasePlayer(boolean forceFinishActivity) {
        if (valvoroTVPlayer != null) {
            valvoroTVPlayer.stop();
        }
        if (forceFinishActivity && ((!mPreRollCompleted && !mainVideoWasStarted) || mainVideoPlaybackCompleted)) {
            finishActivityIfExist();
        }
    }

    private void releaseEpgProvider() {
        if (epgProvider != null) {
            epgProvider.releaseEpgProvider();
        }
    }

    private void openBrowser(String pageUrl) {
        Loggi.d(TAG, "Open browser with url = " + pageUrl);

        // Strips carriage returns, newlines and tabs anywhere in the URL, then trims the ends
        // before parsing.
        String validUrl = pageUrl.replaceAll("[\\r\\n\\t]", "").trim();

        Intent pageViewIntent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(validUrl);
        pageViewIntent.setData(uri);

        // The intent starts only if some activity can resolve it. Otherwise the click is ignored
        // instead of throwing ActivityNotFoundException.
        if (getActivity() != null && pageViewIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(pageViewIntent);
        }
    }

    /**
     * The listener is always told first, with a title chosen by type and the flag true. The
     * handler, by default the dialog, then gets the type and the optional id.
     */
    public void processError(@NonNull ErrorCodeType errorType, @Nullable String errorId) {
        ErrorCode playerErrorCode = extractErrorCode(errorType);
        String title;
        if (errorType == ErrorCodeType.PTB) {
            title = "Proxy type" + " BLOCK";

        } else {
            title = "Live Stream Info ErrorType";

        }

        mValvoroTVPlayerListener.onErrorValvoroTVPlayer(title, playerErrorCode, true);

        if (valvoroTVPlayerErrorHandler == null) return;

        valvoroTVPlayerErrorHandler.handleError(errorType, errorId);
    }

    /**
     * Example: API0NW maps to REMOTE_CONFIG, PTB to NETWORK, and LS falls to the default,
     * LIVE_STREAM.
     */
    public ErrorCode extractErrorCode(ErrorCodeType errorType) {
        ErrorCode playerErrorCode;
        switch (errorType) {
            case API0DE:
            case API0NW:
                playerErrorCode = ErrorCode.REMOTE_CONFIG;
                break;
            case API1NW:
            case API1UN:
            case PTB:
                playerErrorCode = ErrorCode.NETWORK;
                break;
            default:
                playerErrorCode = ErrorCode.LIVE_STREAM;
                break;
        }
        return playerErrorCode;
    }

    /**
     * The positive button retries and the negative button exits. A touch outside does not close
     * the dialog, so one of them must be chosen.
     */
    public void showErrorDialog(@NonNull ErrorCodeType errorType,
                                 @Nullable String errorId) {
        if (!isAdded()) {
            return;
        }
        String title;
        if(errorType == ErrorCodeType.PTB) {
            title = getResources().getString(R.string.proxy_type_dialog_title);
        } else {
            title = getResources().getString(R.string.video_live_stream_error_title);
        }
        String content = formatErrorMessage(errorType, errorId);

        SimpleDialogFragment dialogFragment = new SimpleDialogFragment.Builder()
                .title(title)
                .content(content)
                .negativeText(getResources().getString(R.string.video_exit_button))
                .positiveText(getResources().getString(R.string.video_retry_button))
                .canceledOnTouchOutside(false)
                .build();

        dialogFragment.setTargetFragment(this, LIVE_STREAM_INFO_ERROR_REQUEST_CODE);
        showDialogSafely(dialogFragment, TAG_MESSAGE_DIALOG);
    }

    public String formatErrorMessage(@NonNull ErrorCodeType errorType,
                                     @Nullable String errorId) {

        if (errorType == ErrorCodeType.PTB) {
            return getResources().getString(R.string.proxy_type_block_message);
        } else {
            int errorCode = errorType.getErrorCode();
            // Example: a type whose getErrorCode() returns 7 with id "x1" gives " (7 #x1)". A null
            // id gives " (7)".
            String idPart = errorId == null ? " (" + errorCode + ")" : " (" + errorCode + " #" + errorId + ")";
            return getResources().getString(R.string.video_live_stream_error_text) + idPart;
        }
    }

    /**
     * COMPLETE resets the escalation flags and requests new stream info. It also re-enables the
     * stream player, clears the current ad and restarts. IN_PROGRESS fetches the remote config
     * again. Other states do nothing.
     */
    public void retry() {
        switch (playerConfiguration.getConfigurationState()) {
            case COMPLETE:
                widevineError = false;
                mpegDashError = false;
                isNeedToGetNewLiveStreamInfo = true;

                if (valvoroTVPlayer != null && valvoroTVPlayer instanceof ValvoroTVPlayer) {
                    ((ValvoroTVPlayer)valvoroTVPlayer).enableStreamPlayer(true);
                    ((ValvoroTVPlayer)valvoroTVPlayer).clearCurrentAd();
                }

                restartPlayer();
                break;
            case IN_PROGRESS:
                initializePlayerFromRemoteConfig();
                break;
        }
    }

    @Override
    public void onPositive(SimpleDialogFragment dialog) {
        // The dialog is dismissed before retrying, and the host listener is notified after the
        // retry has begun.
        dismissDialogIfExist(TAG_MESSAGE_DIALOG);
        retry();

        if (dialogButtonListener != null) {
            dialogButtonListener.onPositivePressed();
        }
    }

    @Override
    public void onNegative(SimpleDialogFragment dialog) {
        dismissDialogIfExist(TAG_MESSAGE_DIALOG);
        // Negative and cancel behave alike. The tracker is released, then the activity closes or
        // only the progress bars are hidden, depending on isCloseActivityWhenNegative.
        clearTracker();

        if (playerConfiguration.isCloseActivityWhenNegative()) {
            finishActivityIfExist();
        } else {
            hideWelcomeProgressBar();
        }

        if (dialogButtonListener != null) {
            dialogButtonListener.onNegativePressed();
        }
    }

    @Override
    public void onNeutral(SimpleDialogFragment dialog) {
        dismissDialogIfExist(TAG_MESSAGE_DIALOG);
    }

    @Override
    public void onCancel(SimpleDialogFragment dialog) {
        dismissDialogIfExist(TAG_MESSAGE_DIALOG);
        clearTracker();

        if (playerConfiguration.isCloseActivityWhenNegative()) {
            finishActivityIfExist();
        } else {
            hideWelcomeProgressBar();
        }

        if (dialogButtonListener != null) {
            dialogButtonListener.onCancelPressed();
        }
    }

    /**
     * The list must be an ArrayList because of the cast below, and a player must exist to supply
     * the default quality and the current bitrate.
     */
    private void showQualitySelectDialog(@NonNull List<Quality> availableQualities) {
        if (getActivity() == null) {
            return;
        }

        SelectQualityDialogFragment dialogFragment = new SelectQualityDialogFragment.Builder()
                .title(getResources().getString(R.string.quality_title))
                .content((ArrayList<Quality>) availableQualities)
                .defaultValue(valvoroTVPlayer.getQuality())
                .currentBitrate(valvoroTVPlayer.getBitrate())
                .negativeText(getResources().getString(R.string.quality_cancel))
                .positiveText(getResources().getString(R.string.quality_ok))
                .canceledOnTouchOutside(true)
                .build();

        dialogFragment.setTargetFragment(this, QUALITY_REQUEST_CODE);
        showDialogSafely(dialogFragment, TAG_MESSAGE_DIALOG);
    }

    @Override
    public void onPositive(Quality quality, SelectQualityDialogFragment dialog) {
        valvoroTVPlayer.setQuality(quality);
    }

    @Override
    public void onCancel(SelectQualityDialogFragment dialog) { }

    @Override
    public void onNegative(SelectQualityDialogFragment dialog) { }

    /**
     * Three-step escalation. The first call sets widevineError, the second sets mpegDashError, and
     * the third stops the player and shows the error. retry resets both flags.
     */
    private void markSteamsAsNotWorked(@Nullable String errorId) {
        if (!widevineError) {
            widevineError = true;
        } else if (!mpegDashError) {
            mpegDashError = true;
        } else {
            removePlayerAndShowError(errorId);
        }
    }

    /**
     * Precondition: valvoroTVPlayer is non-null, because stop() is called on it before it is
     * cleared.
     */
    private void removePlayerAndShowError(@Nullable String errorId) {
        valvoroTVPlayer.stop();
        valvoroTVPlayer = null;
        processError(ErrorCodeType.LS, errorId);
    }

    /**
     * A null drmInfo is used when the resolver needs no DRM, so a DRM setting from an earlier
     * stream is not carried over.
     */
    private void initDrmInfo() {
        boolean needToCreateDrmInfo = liveStreamInfoResolver != null
                && liveStreamInfoResolver.isNeedDrmInfo();

        if (needToCreateDrmInfo) {
            generateDrmInfo();
        } else {
            drmInfo = null;
        }
    }

    private void initAdContainer(View view) {
        playerContainer = (ViewGroup) view.findViewById(R.id.vastContainer);
        playerContainer.setBackgroundColor(playerConfiguration.getBackgroundColor());
    }

    /**
     * On UnsupportedDrmException the trace is printed and drmInfo keeps whatever value it had
     * before.
     */
    private void generateDrmInfo() {
        try {
            drmInfo = new DrmInfo(
                    DrmUtils.getDrmUuid("widevine"),
                    playerConfiguration.getApiSecureUrl(),
                    null,
                    false);
        } catch (UnsupportedDrmException e) {
            e.printStackTrace();
        }
    }

    private void finishActivityIfExist() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Cancels every tracked Retrofit call, then cancels and clears the live-stream and orbit
     * providers' requests.
     */
    private void cancelActiveCalls() {

        for (Call eachCall: activeCalls) {
            eachCall.cancel();
        }

        cancelActiveLiveStreamInfoProviderCall();
        cancelActiveOrbitInfoProviderCall();
    }

    private void cancelActiveLiveStreamInfoProviderCall() {
        if (currentLiveStreamInfoProvider != null) {
            currentLiveStreamInfoProvider.cancelActiveCall();
            currentLiveStreamInfoProvider = null;
        } else {
            Loggi.d("Current live stream info provider is null. Do nothing.");
        }
    }

    private void cancelActiveOrbitInfoProviderCall() {

        if (currentOrbitInfoProvider != null) {
            currentOrbitInfoProvider.cancelActiveCall();
            currentOrbitInfoProvider = null;
        } else {
            Loggi.d("Current orbits info provider is null. Do nothing.");
        }

    }

    /**
     * The field is nulled so later callbacks skip tracking through their null checks.
     */
    private void clearTracker() {
        if (valvoroTrackerCallbacks != null) {
            valvoroTrackerCallbacks.releaseTracker();
            valvoroTrackerCallbacks = null;
        }
    }

    private void setDebugVisibleIfNeed() {
        if (debugInfo.getVisibility() != View.VISIBLE) {
            debugInfo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shown only when isShowDebugInfo is set. The same debug view also shows ad titles, so
     * whichever event comes last wins.
     */
    private void tryToShowTimeLineInfo(long currentTime) {
        if (playerConfiguration.isShowDebugInfo()) {
            setDebugVisibleIfNeed();
            final String timeLine = TimeUtils.getFormattedDate(currentTime);
            debugInfo.setText(getString(R.string.video_debug_timeline_message, timeLine));
        }
    }

    private void tryToShowAdId(String adIdInfo) {
        if (playerConfiguration.isShowDebugInfo()) {
            setDebugVisibleIfNeed();
            debugInfo.setText(getString(R.string.video_debug_ad_id_message, adIdInfo));
        }
    }

    /**
     * Does nothing until initValvoroTracker has created a tracker.
     */
    private void trackError(String descriptionOfError,
                            Throwable error,
                            String errorId,
                            ErrorCodeType errorType) {
        if (valvoroTrackerCallbacks != null) {
            valvoroTrackerCallbacks.mainContentError(descriptionOfError, error, errorId, errorType);
        }
    }

    /**
     * With the logo shown, the small bar under it follows isProgressBarVisible and the large bar
     * stays hidden. hideValvoroLogo swaps which bar is used.
     */
    private void showValvoroLogo() {

        if (valvoroLogo != null) {
            valvoroLogo.setVisibility(View.VISIBLE);
        }

        if (logoProgressBar != null) {
            if (playerConfiguration.isProgressBarVisible()) {
                logoProgressBar.setVisibility(View.VISIBLE);
            } else {
                logoProgressBar.setVisibility(View.GONE);
            }
        }

        if (largeProgressBar != null) {
            largeProgressBar.setVisibility(View.GONE);
        }
    }

    private void hideValvoroLogo() {

        if (valvoroLogo != null) {
            valvoroLogo.setVisibility(View.GONE);
        }

        if (logoProgressBar != null) {
            logoProgressBar.setVisibility(View.GONE);
        }

        if (largeProgressBar != null) {
            if (playerConfiguration.isProgressBarVisible()) {
                largeProgressBar.setVisibility(View.VISIBLE);
            } else {
                largeProgressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the logo and both bars. hideWelcomeProgressBar below hides only the bars and leaves
     * the logo as it is.
     */
    private void hideValvoroWelcomeMessage() {

        if (valvoroLogo != null) {
            valvoroLogo.setVisibility(View.GONE);
        }

        if (logoProgressBar != null) {
            logoProgressBar.setVisibility(View.GONE);
        }

        if (largeProgressBar != null) {
            largeProgressBar.setVisibility(View.GONE);
        }
    }

    private void hideWelcomeProgressBar() {
        if (logoProgressBar != null) {
            logoProgressBar.setVisibility(View.GONE);
        }

        if (largeProgressBar != null) {
            largeProgressBar.setVisibility(View.GONE);
        }
    }

    private void showDefaultBlackoutMessage() {
        if (defaultBlackoutMessage != null) {
            defaultBlackoutMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hidden with INVISIBLE, matching its initial state in initDefaultBlackoutMessageView.
     */
    private void hideDefaultBlackoutMessage() {
        if (defaultBlackoutMessage != null) {
            defaultBlackoutMessage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A discovered device is used only if its name, address and title all equal the chosen view
     * model's.
     */
    @Override
    public void onItemClick(ChromeCastDeviceViewModel vm) {
        if (chromeCastService == null) {
            return;
        }
        for (ChromeCast cast : chromeCastService.getDevices()) {
            if (cast.getName().equals(vm.name) && cast.getAddress().equals(vm.address)
                    && cast.getTitle().equals(vm.title)) {
                // On stream start, local playback stops, the cast layout appears and cast is
                // reported unavailable. On stream stop, the cast layout is hidden, a new player is
                // created that plays at once, and availability is recomputed.
                chromeCastService.startStream(cast, () -> {
                    valvoroTVPlayer.stop();
                    hideViewsForChromecast();
                    if (chromeCastIsAvailableListener != null) {
                        chromeCastIsAvailableListener.onChromeCastIsAvailableListener(false);
                    }
                    if (chromeCastStreamListener != null) {
                        chromeCastStreamListener.onStreamStart();
                    }
                    return null;
                }, () -> {
                    showViewsAfterChromecast();
                    restartPlayer(true);
                    if (chromeCastStreamListener != null) {
                        chromeCastStreamListener.onStreamStop();
                    }
                    if (chromeCastIsAvailableListener != null) {
                        chromeCastIsAvailableListener.onChromeCastIsAvailableListener(
                                isStateCorrectForChromeCast() && chromeCastService.isAvailableDevices());
                    }
                    return null;
                });
            }
        }
    }

    /**
     * Makes the cast layout inside the player container visible. showViewsAfterChromecast hides it
     * again.
     */
    private void hideViewsForChromecast() {
        playerContainer.findViewById(R.id.cast_layout).setVisibility(View.VISIBLE);
    }

    private void showViewsAfterChromecast() {
        playerContainer.findViewById(R.id.cast_layout).setVisibility(View.GONE);
    }

    /**
     * Does nothing for a null sender. Pending retries and any held lock are cleared before each
     * attempt, so repeated wifi broadcasts do not stack locks or timers.
     */
    final void startCastDiscovery(@Nullable CafSender cafSender) {
        if (cafSender == null) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        if (multicastLock != null && multicastLock.isHeld()) {
            multicastLock.release();
        }

        WifiManager wifiManager = (WifiManager) getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        NetworkInfo wifiInfo = ((ConnectivityManager) getContext().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(
                ConnectivityManager.TYPE_WIFI);

        // Enabled and connected wifi starts a new discovery. Enabled but unconnected wifi retries
        // after 2000 ms. Disabled wifi ends any cast stream and reports cast unavailable.
        if (wifiManager.isWifiEnabled()) {
            if (wifiInfo.isConnected()) {
                InetAddress myHostAddress = getDeviceIpAddress(wifiManager);
                // Reference counted and tagged with the class name. Only one lock is held at a
                // time, because the previous one is released above.
                multicastLock = wifiManager.createMulticastLock(getClass().getName());
                multicastLock.setReferenceCounted(true);
                multicastLock.acquire();
                // Any earlier service is stopped before it is replaced.
                if (chromeCastService != null) {
                    chromeCastService.stop();
                }
                chromeCastService = new ChromeCastService(cafSender);
                chromeCastService.startDiscovery(myHostAddress);

                // Each change in the device list recomputes availability from the player state and
                // the devices found.
                chromeCastService.onDeviceListChanged(devices -> {
                    if (chromeCastIsAvailableListener == null) {
                        return null;
                    }
                    this.chromeCastIsAvailableListener.onChromeCastIsAvailableListener(
                            isStateCorrectForChromeCast() && chromeCastService.isAvailableDevices());
                    return null;
                });
            } else {
                // Retries every 2000 ms until wifi connects. onPause and onDestroyView cancel the
                // retry.
                handler.postDelayed(() -> startCastDiscovery(cafSender), 2000);
            }
        } else {
            // When wifi turns off during a cast stream, the cast layout is hidden, local playback
            // restarts at once and the service stops.
            if (chromeCastService != null && chromeCastService.isStreaming()) {
                showViewsAfterChromecast();
                restartPlayer(true);
                chromeCastService.stop();
            }
            if (chromeCastStreamListener != null) {
                chromeCastStreamListener.onStreamStop();
            }
            if (chromeCastIsAvailableListener != null) {
                chromeCastIsAvailableListener.onChromeCastIsAvailableListener(false);
            }
        }
    }
}
