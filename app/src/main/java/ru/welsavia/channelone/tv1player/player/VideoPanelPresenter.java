/*
 * Keeps one main-thread Handler whose single hide task is cancelled and re-posted around
 * interactions, so only the latest delay counts. start must come first. It sets the Callbacks, the
 * autoplay flag and the init-buffering flag that the nested listeners read, and every listener
 * method dereferences mCompletionListener. The init-buffering flag makes onInitBufferingStart and
 * onInitBufferingEnd come as one pair per start. Subclasses can swap either nested listener
 * through the two protected factory methods.
 */
package ru.welsavia.channelone.tv1player.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import ru.welsavia.channelone.tv1player.entities.DrmInfo;
import ru.welsavia.channelone.tv1player.entities.Quality;
import ru.welsavia.channelone.tv1player.player.model.LoadControlsProperties;
import ru.welsavia.channelone.tv1player.player.model.SourceInfo;
import ru.welsavia.channelone.tv1player.util.PlaybackPosition;

/**
 * Joins a {@link VideoPlayer} to a {@link VideoPanel}: prepares the source, starts it once prepared
 * when autoplay is asked for, shows the player's states on the panel, hands panel taps to the
 * player and reports everything to {@link Callbacks}. The panel hides itself
 * {@link DefaultValues#HIDE_PANEL_TIME_IN_MILLIS} after the last interaction.
 */
public class VideoPanelPresenter {
    protected final VideoPlayer mVideoPlayer;
    private final VideoPanel mVideoPanel;
    /**
     * Bound to the main looper, so the hide task runs on the UI thread whichever thread posts it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * One instance is reused, so removeCallbacks with it cancels whatever hide is pending.
     */
    private final Runnable mHidePanelTask;
    private Callbacks mCompletionListener;
    private boolean mAutoplay;
    /**
     * True from start until the first of onStarted, onError, or onPrepared without autoplay; it
     * guards a single onInitBufferingEnd.
     */
    private boolean mInitBuffering;

    public VideoPanelPresenter(VideoPanel videoPanel, VideoPlayer videoPlayer) {
        mVideoPanel = videoPanel;
        mVideoPlayer = videoPlayer;
        // The method reference is bound once, because removeCallbacks matches by identity and a
        // fresh reference per post would never be removed.
        mHidePanelTask = mVideoPanel::hide;
    }

    /**
     * A saved position is sought to once the source is prepared; an empty one starts from the
     * source's default position.
     */
    public void start(Context context, @NonNull SourceInfo currentSource,
                      PlaybackPosition playbackPosition, boolean autoplay,
                      Callbacks completionListener, @Nullable DrmInfo drmInfo,
                      boolean live, LoadControlsProperties loadControlsProperties) throws IllegalStateException {
        mCompletionListener = completionListener;
        mAutoplay = autoplay;
        // Reset on every start, so a restarted session reports its own end of initial buffering.
        mInitBuffering = true;
        mVideoPanel.show();
        // Both listeners are installed before prepareVideo, so events raised while preparing
        // already reach this presenter.
        mVideoPanel.setActionsListener(getVideoActionsListener());
        mVideoPlayer.setCallbacksListener(getVideoPlayerListener());
        mCompletionListener.onInitBufferingStart();
        mVideoPlayer.prepareVideo(context, live, false, currentSource, drmInfo, loadControlsProperties);
        // The check is strictly greater than zero, so a position of 0 ms is treated the same as
        // null.
        if (playbackPosition != null && playbackPosition.getPositionMs() > 0) {
            mVideoPlayer.seekTo(playbackPosition);
        }
    }

    public void stop() {
        // Cancels a pending hide so the timer does not touch the panel after playback stops.
        mHandler.removeCallbacks(mHidePanelTask);
        mVideoPlayer.stop();
    }

    public void pause() {
        mVideoPlayer.pause();
    }

    public void hide() {
        // Dropping the pending hide keeps an old timer from undoing a later show.
        mHandler.removeCallbacks(mHidePanelTask);
        mVideoPanel.hide();
    }

    public void show() {
        // Does not schedule hiding; the panel stays until an interaction or a playback event posts
        // the hide task.
        mVideoPanel.show();
    }

    protected Callbacks getCompletionListener() {
        return mCompletionListener;
    }

    protected VideoPanel.Actions getVideoActionsListener() {
        return new VideoPanelActionsListener();
    }

    protected VideoPlayerListener getVideoPlayerListener() {
        return new VideoPlayerListener();
    }

    private void hidePanelLater() {
        // Remove-then-post restarts the countdown: calls at 0 ms and 2000 ms hide the panel
        // HIDE_PANEL_TIME_IN_MILLIS after the 2000 ms call, not after the first.
        mHandler.removeCallbacks(mHidePanelTask);
        mHandler.postDelayed(mHidePanelTask, DefaultValues.HIDE_PANEL_TIME_IN_MILLIS);
    }

    private void endInitBuffering() {
        // The flag check makes this report onInitBufferingEnd at most once per start, whichever of
        // start, error or paused prepare comes first.
        if (mInitBuffering) {
            mInitBuffering = false;
            mCompletionListener.onInitBufferingEnd();
        }
    }

    private void showPlayerState() {
        // Only PAUSED shows the pause look; every other state shows the play look.
        if (mVideoPlayer.getCurrentState() == VideoPlayer.State.PAUSED) {
            mVideoPanel.showPauseState();
        } else {
            mVideoPanel.showPlayState();
        }
    }

    protected class VideoPlayerListener implements PlayerCallbacks {

        @Override
        public void updateTimeInfo(int duration, int currentPosition) {
            // Swaps to current-then-total for the panel, and passes time before duration to the
            // callbacks.
            mVideoPanel.setTimeInfo(currentPosition, duration);
            mCompletionListener.updateTime(currentPosition, duration);
        }

        @Override
        public void updateBufferingInfo(int bufferingLevel) {
            mVideoPanel.setBufferInfo(bufferingLevel);
            mCompletionListener.updateBufferingInfo(bufferingLevel);
        }

        @Override
        public void onStarted() {
            // With autoplay this is where initial buffering ends, since onPrepared only started
            // the player.
            endInitBuffering();
            mVideoPanel.showPlayState();
            hidePanelLater();
            mCompletionListener.onStart();
        }

        @Override
        public void onResume() {
            mVideoPanel.showPlayState();
            hidePanelLater();
        }

        @Override
        public void onPause() {
            // While paused the panel stays up, because the pending hide is cancelled and none is
            // posted.
            mHandler.removeCallbacks(mHidePanelTask);
            mVideoPanel.showPauseState();
        }

        @Override
        public void onPlaybackComplete() {
            mVideoPanel.showStopState();
            mCompletionListener.onCompletion();
        }

        @Override
        public void onSeekComplete() {
            // After a seek the panel returns to play or pause according to the player's current
            // state instead of assuming playback.
            showPlayerState();
        }

        @Override
        public void onStartSeek() {
            mVideoPanel.showSeekState();
        }

        @Override
        public void onError(Exception ex) {
            // An error also closes initial buffering, so a caller waiting for onInitBufferingEnd
            // still gets it.
            endInitBuffering();
            mVideoPanel.showEmptyState();
            mCompletionListener.onError(ex);
        }

        @Override
        public void onMute(boolean isMuted) {
            mVideoPanel.showMuteState(isMuted);
            mCompletionListener.onMute(isMuted);
        }

        @Override
        public void onPreparing() {
            mVideoPanel.showLoading();
        }

        @Override
        public void onPrepared() {
            mVideoPanel.hideLoading();
            // With autoplay the player is started and onStarted later ends initial buffering;
            // without it, initial buffering ends here and the panel shows paused.
            if (mAutoplay) {
                mVideoPlayer.start();
            } else {
                endInitBuffering();
                mVideoPanel.showPauseState();
                mCompletionListener.onPauseAfterStart();
            }
        }

        @Override
        public void onTimeLineChanged(long timestamp) {
            mCompletionListener.onTimeLineChanged(timestamp);
        }
    }

    /**
     * Play is handed to the callbacks, which decide how playback goes on; pause stops the player
     * first.
     */
    protected class VideoPanelActionsListener implements VideoPanel.Actions {

        @Override
        public void onStartInteractionWithPanel() {
            // Touching the panel keeps it up until the interaction stops or continues, which
            // re-posts the hide.
            mHandler.removeCallbacks(mHidePanelTask);
            showPlayerState();
        }

        @Override
        public void onStopInteractionWithPanel(boolean isClick) {
            hidePanelLater();
        }

        @Override
        public void onContinueInteractionWithPanel() {
            hidePanelLater();
        }

        @Override
        public void onPlayClick() {
            // Only the callbacks are told; nothing here starts the player.
            mCompletionListener.onPlayClick();
        }

        @Override
        public void onPauseClick() {
            mVideoPlayer.pause();
            mCompletionListener.onPauseClick();
        }

        @Override
        public void onQualityClick() {
            mCompletionListener.onQualityClick();
            // The quality list is read from the player at tap time, after onQualityClick has been
            // delivered.
            mCompletionListener.showQualityControl(mVideoPlayer.getAvailableQualities());
        }
    }

    public interface Callbacks {
        void updateMuteState(boolean isMuted);

        void onMute(boolean isMuted);

        void onPlayClick();

        void onPauseClick();

        void onStopClick();

        void onNextClick();

        void onPreviousClick();

        void onSeek(int time);

        void updateTime(int time, int duration);

        void onQualityClick();

        void showQualityControl(List<Quality> qualityList);

        void updateSkipTime(int hours, int minutes);

        void updateBufferingInfo(int buffering);

        void onInitBufferingStart();

        void onInitBufferingEnd();

        void onStart();

        void onPauseAfterStart();

        void onCompletion();

        void onTimeLineChanged(long timestamp);

        void onError(Exception e);
    }
}
