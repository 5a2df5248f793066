/*
 * Wraps an ExoPlayer SimpleExoPlayer in an inflated layout and reports playback to a
 * PlayerLayerViewDelegate. The player is built lazily on first use. Building it registers this
 * view as the player's event listener, binds the player to the PlayerView, and starts a
 * main-thread loop that reports progress, runs the pointsHandlers actions and recomputes state.
 * State and isPlaying change from that loop, from ExoPlayer callbacks and from play/pause, and
 * each notifies the delegate only when its value actually changes. playUrl loads a progressive
 * source, and releasePlayer stops the loop and frees the player.
 */
package ru.valvoro.ctc_android_adsdk

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout.RESIZE_MODE_FIT
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

import kotlin.math.roundToLong

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import ru.valvoro.ctc_android_adsdk.view.TrackAction

@Deprecated("Use low level exoplayer view if needed")
class PlayerLayerView : FrameLayout, Player.EventListener {

    /**
     * Seek target held while the player is not ready; -1.0 means none is pending.
     * onPlayerStateChanged applies it and resets it when STATE_READY arrives.
     */
    private var shouldSeekTo: Double = -1.0

    private var seekTime: Int = 0

    /**
     * The first access from playUrl, play, pause, duration, seek or releasePlayer runs
     * preparePlayer, which also starts the timer loop.
     */
    private val player: SimpleExoPlayer by lazy {
        preparePlayer()
    }
    /**
     * Milliseconds straight from contentDuration, unlike the seconds passed to
     * playerPlayTimeDidChange.
     */
    val duration: Double
        get() = player.contentDuration.toDouble()

    private var timerJob: Job? = null
    var listener: PlayerLayerViewDelegate? = null


    private var nextMedia: MediaSource? = null
        set(value) {
            field = value
            onPlayerItemChange()
        }

    private fun onPlayerItemChange() {}
    /**
     * Set by play/pause, onLoadingChanged and moviePlayDidEnd; the delegate hears only real
     * transitions.
     */
    var isPlaying: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                listener?.playerIsPlaying(this, field)
            }
        }

    /**
     * Starts as NotSetURL. The 100 ms loop reassigns this on every tick, and the inequality check
     * keeps that from producing repeated delegate calls.
     */
    private var state: PlayerState = PlayerState.NotSetURL
        set(value) {
            if (field != value) {
                field = value
                listener?.playerStateDidChanged(this, value)
            }
        }

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr) {
        // Attaches the layout to this view; it must contain the PlayerView with id playerViewV
        // that preparePlayer looks up.
        LayoutInflater.from(context).inflate(
            R.layout.view_player_layer_v,
            this, true
        )
    }

    /**
     * Ensures the final progress report and handler run happen once per ending; updateStatus
     * clears it whenever the player is not in STATE_ENDED.
     */
    private var playDidEnd: Boolean = false
    /**
     * Replaces any current source and starts playback; isPlaying is not set here but follows later
     * through onLoadingChanged.
     */
    fun playUrl(url: String) {
        // Produces DataSource instances through which media data is loaded.
        val bandwidthMeter = DefaultBandwidthMeter.Builder(context).build()


        val userAgent =
            Util.getUserAgent(context, context.getString(R.string.app_name))

        // This is the MediaSource representing the media to be played.
        nextMedia = ProgressiveMediaSource.Factory(
            DefaultDataSourceFactory(
                context,
                userAgent,
                bandwidthMeter
            )
        ).createMediaSource(MediaItem.fromUri(url))
        // Prepare the player with the source.
        player.setMediaSource(nextMedia as ProgressiveMediaSource)
        player.prepare()
        player.play()
    }

    fun pause() {
        player.pause()
        isPlaying = false
    }

    fun play() {
        player.play()
        isPlaying = true
    }

    /**
     * The timer is cancelled first so the loop stops reading the player before it is released; the
     * lazy player stays released afterwards.
     */
    fun releasePlayer() {
        timerJob?.cancel()
        player.removeListener(this)
        listener = null
        player.release()
    }


    /**
     * Time-triggered actions; each tick keeps only those whose process call returns true.
     */
    var pointsHandlers: ArrayList<TrackAction> = arrayListOf()

    /**
     * Ended goes to moviePlayDidEnd. Otherwise, for example, STATE_READY with 60% buffered still
     * yields Buffering; only ready with 100% buffered gives BufferFinished, and Error needs
     * playerError to be set. This overrides the ReadyToPlay set by onPlayerStateChanged on the
     * next tick.
     */
    private fun updateStatus() {
        if (player.playbackState == Player.STATE_ENDED) {
            moviePlayDidEnd()
            return
        }
        playDidEnd = false
        state = if (player.playbackState == Player.STATE_READY && player.bufferedPercentage == 100) {
            PlayerState.BufferFinished
        } else if (player.playerError != null) {
            PlayerState.Error
        } else {
            PlayerState.Buffering
        }
    }

    /**
     * Runs on every tick while ended, but the playDidEnd guard limits reporting to the first one.
     * Handlers receive whole seconds because division happens before conversion, e.g. 125400 ms
     * gives 125.0.
     */
    private fun moviePlayDidEnd() {
        if (!playDidEnd) {
            listener?.playerPlayTimeDidChange(this, player.contentPosition.toDouble() / 1000, player.contentDuration.toDouble() / 1000)

            pointsHandlers.filter {
                it.process((player.contentDuration / 1000).toDouble())
            }
        }

        state = PlayerState.PlayedToTheEnd
        isPlaying = false
        playDidEnd = true

    }

    private fun preparePlayer(): SimpleExoPlayer {
        val player = SimpleExoPlayer.Builder(context).build()

        player.addListener(this)

        findViewById<PlayerView>(R.id.playerViewV).player = player


        findViewById<PlayerView>(R.id.playerViewV).resizeMode =
            RESIZE_MODE_FIT
        // Reports progress and fires track actions every 100 ms
        timerJob = CoroutineScope(Dispatchers.Main).launch {
            // Runs on Dispatchers.Main in a standalone scope, so only releasePlayer stops it.
            // Positions are converted from ms to seconds, e.g. 4500 gives 4.5.
            while (true) {
                listener?.playerPlayTimeDidChange(this@PlayerLayerView, player.contentPosition.toDouble() / 1000, player.contentDuration.toDouble() / 1000)

                // Replaces the list with the actions that returned true, so an action returning
                // false is dropped after this tick.
                pointsHandlers = pointsHandlers.filter {
                    action -> action.process(player.contentPosition.toDouble() / 1000)
                } as ArrayList<TrackAction>

                // Runs after the handlers so a state change is reported after the progress for the
                // same tick.
                updateStatus()
                delay(100)
            }

        }
        return player
    }

    /**
     * The position is passed to seekTo in milliseconds after rounding, e.g. 1500.6 gives 1501.
     * Only the immediate READY path invokes onComplete; other states just store the target.
     */
    fun seek(position: Double, onComplete: () -> Unit = {}) {
        when(player.playbackState) {
            Player.STATE_READY -> {
                player.seekTo(position.roundToLong())
                onComplete()
            }
            else -> shouldSeekTo = position
        }
    }

    override fun onLoadingChanged(isLoading: Boolean) {

        // True only when nothing is loading and playWhenReady is set.
        isPlaying = !isLoading && player.playWhenReady
    }

    /**
     * STATE_IDLE is ignored. A pending seek is applied once READY is reached.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        when (playbackState) {
            Player.STATE_BUFFERING -> {
                state = PlayerState.Buffering
            }
            Player.STATE_READY -> {
                state = PlayerState.ReadyToPlay
                if (shouldSeekTo >= 0) {
                    player.seekTo(shouldSeekTo.roundToLong())
                    shouldSeekTo = -1.0
                }
            }
            Player.STATE_ENDED -> {
                state = PlayerState.PlayedToTheEnd
            }
        }

    }

    override fun onRepeatModeChanged(repeatMode: Int) {
    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
    }

    override fun onPlayerError(error: ExoPlaybackException) {
        state = PlayerState.Error
    }

    override fun onPositionDiscontinuity(reason: Int) {
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
    }

    override fun onSeekProcessed() {
    }

    override fun onTracksChanged(
        trackGroups: TrackGroupArray,
        trackSelections: TrackSelectionArray
    ) {
    }

    override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {
    }
}
