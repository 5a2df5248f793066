/*
 * Plays one video ad through the shared video panel and player, and reports its lifecycle events
 * to the Ad object: start, quartiles, completion, pause, resume, mute, skip, close, click-through
 * and play error. The ad-specific start takes an Ad and picks a media URL from its sources by the
 * player's bitrate. It then hands that URL to the base presenter with autoplay on and an empty
 * playback position; the base signature of start is blocked. Player time updates drive the
 * quartile events and show the skip, close and link controls at their configured times. A
 * presenter can be started only once, and after stop it is marked destroyed.
 */
package ru.welsavia.channelone.tv1player.player;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import ru.welsavia.admodule.Ad;
import ru.welsavia.admodule.AdCloseEnum;
import ru.welsavia.admodule.VideoAdInfo;
import ru.welsavia.admodule.parse.AdSource;
import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.entities.DrmInfo;
import ru.welsavia.channelone.tv1player.player.model.LoadControlsProperties;
import ru.welsavia.channelone.tv1player.player.model.SourceInfo;
import ru.welsavia.channelone.tv1player.util.PlaybackPosition;

public class AdVideoPanelPresenter extends VideoPanelPresenter {
    private static final String TAG = "AdVideoPanelPresenter";
    /**
     * These are the progress fractions, position divided by duration, at which the quartile events
     * are sent.
     */
    private static final float FIRST_QUARTILE = 0.25f;
    private static final float MID_POINT = 0.5f;
    private static final float THIRD_QUARTILE = 0.75f;
    private VideoAdInfo mVideoInfo;
    private AdVideoPanel mAdVideoPanel;
    private Ad mAd;

    private Context context;

    /**
     * The quartile flags make each quartile event fire at most once. The start, complete, skip,
     * error and click-through flags decide whether stop and pause still report a close or a pause.
     */
    private boolean mFirstQuartileIsTracked;
    private boolean mMidPointIsTracked;
    private boolean mThirdQuartileIsTracked;
    private boolean mStartIsTracked;
    private boolean mCompleteIsTracked;
    private boolean mSkipIsTracked;
    private boolean mPlayErrorIsTracked;
    private boolean mClickThroughIsTracked;

    /**
     * These guard start so it can run once and never after stop has marked the presenter
     * destroyed.
     */
    private boolean mStarted;
    private boolean mDestroyed;

    AdVideoPanelPresenter(Context context, AdVideoPanel videoPanel, VideoPlayer videoPlayer) {
        super(videoPanel, videoPlayer);

        mFirstQuartileIsTracked = false;
        mMidPointIsTracked = false;
        mThirdQuartileIsTracked = false;
        mStartIsTracked = false;
        mCompleteIsTracked = false;
        mSkipIsTracked = false;
        mPlayErrorIsTracked = false;
        mClickThroughIsTracked = false;

        mStarted = false;
        mDestroyed = false;

        this.context = context;
        mAdVideoPanel = videoPanel;

        // Each panel callback uses mAd and mVideoInfo, so it relies on the ad-specific start
        // having run; the casts rely on the completion listener being the AdCallbacksListener
        // passed there.
        mAdVideoPanel.setAdvertActionsListener(new AdVideoPanel.AdvertActions() {

            @Override
            public void onSkipClick() {
                mAd.adSkipped();
                // The skip flag is set before stop so that stop does not also report the ad as
                // closed.
                mSkipIsTracked = true;
                stop();
                ((AdCallbacksListener) getCompletionListener()).onSkipClicked();
            }

            @Override
            public void onClickThrough(boolean isByUser) {
                mAd.adClickedThrough(isByUser);
                // The click is reported and recorded before the URL check, so stop will not send a
                // close even when the URL is missing or not http(s) and no callback follows.
                mClickThroughIsTracked = true;

                String linkUrl = mVideoInfo.getClickThroughUrl();

                if (linkUrl != null && (linkUrl.contains("http://") || linkUrl.contains("https://"))) {
                    ((AdCallbacksListener) getCompletionListener()).onClickThrough(linkUrl, mVideoInfo.getCloseAct());
                }
            }

            @Override
            public void onVolumeClick(boolean isMuted) {
                if (isMuted) {
                    mAd.adMuted();
                } else {
                    mAd.adUnmuted();
                }
                getCompletionListener().updateMuteState(isMuted);
            }

            @Override
            public void onCloseClick() {
                mAd.adClosed();
                // adClosed is reported here, and the skip flag stops stop() from sending adClosed
                // a second time; the listener gets the same onSkipClicked callback as a skip.
                mSkipIsTracked = true;
                stop();
                ((AdCallbacksListener) getCompletionListener()).onSkipClicked();
            }

        });
    }

    @Override
    protected VideoPanel.Actions getVideoActionsListener() {
        return super.getVideoActionsListener();
    }

    /**
     * ad.getInfo() must be a VideoAdInfo, or the cast throws ClassCastException. mStarted is set
     * only after the base start returns, so if that start throws, this method can be called again.
     */
    public void start(Context context, Ad ad, DrmInfo drmInfo, AdCallbacksListener listener)
            throws IllegalStateException {
        if (mDestroyed)
            throw new IllegalStateException(TAG + " is destroyed ");
        if (mStarted)
            throw new IllegalStateException(TAG + " already is started ");
        mVideoInfo = (VideoAdInfo) ad.getInfo();
        mAd = ad;
        super.start(context,
                SourceInfo.createDifferentVideoSourceData(selectAdvertUrlBasedOnQuality(mVideoInfo.getAddSources())),
                PlaybackPosition.getEmptyPlaybackPosition(), true, listener, drmInfo, false, LoadControlsProperties.createNoPropertiesLoadControl());
        mStarted = true;
    }

    /**
     * Picks the source with the highest bitrate that does not exceed the player's current bitrate.
     * For example, with sources at 300, 800 and 1500 and the player at 1000, it picks 800. With
     * the player at 200 nothing qualifies, so index 0 (300) is used. Zero-bitrate sources win only
     * as that default. An empty list gives an empty string.
     */
    private String selectAdvertUrlBasedOnQuality(List<AdSource> addSources) {
        long lastBitrate = 0;
        int currentQualityPos = 0;

        for (AdSource adSource : addSources) {
            if (adSource.getBitrate() <= mVideoPlayer.getBitrate() &&
                    adSource.getBitrate() > lastBitrate) {
                lastBitrate = adSource.getBitrate();
                // indexOf returns the first equal element, so among equal sources the earlier one
                // is chosen.
                currentQualityPos = addSources.indexOf(adSource);
            }
        }

        return addSources.size() > 0 ? addSources.get(currentQualityPos).getUrl() : "";
    }

    /**
     * This signature is blocked so that the ad presenter can only start from an Ad through the
     * overload above; every call throws.
     */
    @Override
    public void start(Context context, @NonNull SourceInfo currentSource,
                      PlaybackPosition playbackPosition, boolean autoplay,
                      Callbacks completionListener, @Nullable DrmInfo drmInfo,
                      boolean live, LoadControlsProperties loadControlsProperties) throws IllegalStateException {

        throw new IllegalStateException("" + TAG);
    }

    /**
     * Base stop runs on every call, but close tracking and the destroyed mark happen only once.
     * adClosed is sent only for an ad that started and had no completion, skip, error or
     * click-through already reported.
     */
    @Override
    public void stop() {
        super.stop();
        if (!mDestroyed) {
            if (mStartIsTracked && !mCompleteIsTracked &&
                    !mSkipIsTracked && !mPlayErrorIsTracked &&
                    !mClickThroughIsTracked) {
                mAd.adClosed();
            }
            mDestroyed = true;
        }
    }

    @Override
    public void pause() {
        super.pause();
        // Unlike stop, a click-through does not suppress the report here, so pausing after a
        // click-through still sends adPaused.
        if (mStartIsTracked && !mCompleteIsTracked &&
                !mSkipIsTracked && !mPlayErrorIsTracked) {
            mAd.adPaused();
        }
    }

    @Override
    protected VideoPlayerListener getVideoPlayerListener() {
        // This supplies the ad-aware listener below in place of the base listener.
        return new AdVideoPlayerListener();
    }

    private class AdVideoPlayerListener extends VideoPlayerListener {

        @Override
        public void onStarted() {
            super.onStarted();
            mAd.adStarted();

            if (mVideoInfo.isAdControlsAllowed()) {
                mAdVideoPanel.showVolumeButton();
            }

            // Skip and close times of zero show those buttons right away, even when
            // isAdControlsAllowed is false; positive times are left to updateTimeInfo.
            if (mVideoInfo.getSkipTime() == 0) {
                mAdVideoPanel.showSkipButton();
            }
            if (mVideoInfo.getCloseTime() == 0) {
                mAdVideoPanel.showCloseButton();
            }

            mStartIsTracked = true;
        }

        @Override
        public void onResume() {
            super.onResume();
            mAd.adResumed();
        }

        @Override
        public void onPlaybackComplete() {
            // The ad event is reported before the base handler runs, and the flag keeps a later
            // stop from sending a close.
            mAd.adCompleted();
            mCompleteIsTracked = true;
            super.onPlaybackComplete();
        }

        @Override
        public void onError(Exception error) {
            mAd.adPlayError();
            // Recording the error keeps a later stop or pause from reporting close or pause for a
            // failed ad.
            mPlayErrorIsTracked = true;
            super.onError(error);
        }

        @Override
        public void onMute(boolean mute) {
            super.onMute(mute);
            if (mute) {
                mAd.adMuted();
            } else {
                mAd.adUnmuted();
            }
        }

        @Override
        public void updateTimeInfo(int durationMs, int positionMs) {
            super.updateTimeInfo(durationMs, positionMs);

            // track ad playing quartiles
            if (!mFirstQuartileIsTracked) {
                if (getProgressPlaying(durationMs, positionMs) >= FIRST_QUARTILE) {
                    mFirstQuartileIsTracked = true;
                    mAd.adFirstQuartilePlayed();
                }
            } else if (!mMidPointIsTracked) {
                if (getProgressPlaying(durationMs, positionMs) >= MID_POINT) {
                    mMidPointIsTracked = true;
                    mAd.adMidpointPlayed();
                }
            } else if (!mThirdQuartileIsTracked) {
                if (getProgressPlaying(durationMs, positionMs) >= THIRD_QUARTILE) {
                    mThirdQuartileIsTracked = true;
                    mAd.adThirdQuartilePlayed();
                }
            }

            configureLinkButton(durationMs, positionMs);
            configureLinkFrame(mVideoInfo.isClickable());

            // has a timer to display the skip ad button
            if (mVideoInfo.getSkipTime() > 0 && durationMs > mVideoInfo.getSkipTime()
                    && mVideoInfo.isAdControlsAllowed()) {
                mAdVideoPanel.showSkipText();
                mAdVideoPanel.setSkipTimeInfo(mVideoInfo.getSkipTime(), positionMs);
            }
            if (mVideoInfo.getSkipTime() >= 0 && positionMs > mVideoInfo.getSkipTime()
                    && mVideoInfo.isAdControlsAllowed()) {
                mAdVideoPanel.showSkipButton();
                mAdVideoPanel.hideSkipText();
            }

            // A negative close time never shows the button from here; zero was already handled in
            // onStarted.
            if (mVideoInfo.getCloseTime() >= 0 && positionMs > mVideoInfo.getCloseTime()
                    && mVideoInfo.isAdControlsAllowed()) {
                mAdVideoPanel.showCloseButton();
            }
        }
    }

    /**
     * Runs on every update. The button shows once both the duration and the position pass the ad's
     * start time, using the ad's link text, or the default string when that is empty; otherwise it
     * is hidden. getLinkText must not return null.
     */
    private void configureLinkButton(int durationMs, int positionMs) {
        if (mVideoInfo.isClickable() && mVideoInfo.getClickThroughUrl() != null
                && !mVideoInfo.getClickThroughUrl().isEmpty()
                && durationMs > mVideoInfo.getStartTime()
                && positionMs > mVideoInfo.getStartTime()) {
            String linkText = mVideoInfo.getLinkText().isEmpty() ? context.getString(R.string.video_click_through_button)
                    : mVideoInfo.getLinkText();

            mAdVideoPanel.showAdvertLinkButton(linkText, mVideoInfo.isClickable());
        } else {
            mAdVideoPanel.hideAdvertLinkButton();
        }
    }

    private void configureLinkFrame(boolean isClickable) {
        if (isClickable) {
            mAdVideoPanel.showAdvertLinkFrame();
        } else {
            mAdVideoPanel.hideAdvertLinkFrame();
        }
    }

    /**
     * This is float division, so a zero duration gives Infinity for a positive position, which
     * passes every quartile check, and NaN at position 0, which passes none.
     */
    private float getProgressPlaying(int durationMs, int positionMs) {
        return (float) positionMs / durationMs;
    }

    /**
     * The completion listener is cast to this type. Close clicks reuse onSkipClicked, and
     * onClickThrough also carries the ad's close action.
     */
    public interface AdCallbacksListener extends Callbacks {

        void onClickThrough(String linkUrl, AdCloseEnum closeAct);

        void onSkipClicked();
    }

    private class VideoPanelActionsListenerForAd extends VideoPanelPresenter.VideoPanelActionsListener {

        @Override
        public void onPauseClick() {
            // These send adPaused or adResumed only when the click actually changes state, started
            // to paused or paused to started, before delegating to the base handling.
            if (mVideoPlayer.getCurrentState() == VideoPlayer.State.STARTED) {
                mAd.adPaused();
            }
            super.onPauseClick();
        }

        @Override
        public void onPlayClick() {
            if (mVideoPlayer.getCurrentState() == VideoPlayer.State.PAUSED) {
                mAd.adResumed();
            }
            super.onPlayClick();
        }
    }
}
