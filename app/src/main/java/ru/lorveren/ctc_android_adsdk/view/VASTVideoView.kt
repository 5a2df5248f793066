/*
 * Plays one VAST video ad inside an inflated layout, puts a control overlay on top and reports its
 * tracking URLs. `prepare` stores the model and settings, creates the inner `PlayerItem` and
 * attaches the overlay. `play` then suspends until that item's job ends, which happens when
 * success, error, skip or close sends on its channel. `PlayerItem` reacts to the player's state
 * callbacks and registers time-point handlers for quartiles, skip and close timing and the
 * countdown, and sends each URL through `NetworkManagerImpl`. Work runs in the view's own scope
 * and UI updates switch to Main; `release` resets the player and cancels that scope.
 */
package ru.lorveren.ctc_android_adsdk.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

import ru.valvoro.core.MulticastDelegate
import ru.valvoro.ctc_android_adsdk.PlayerLayerView
import ru.valvoro.ctc_android_adsdk.PlayerLayerViewDelegate
import ru.valvoro.ctc_android_adsdk.PlayerState
import ru.valvoro.ctc_android_adsdk.R
import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings
import ru.valvoro.ctc_android_adsdk.adSettings.VastSettings
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewGoToContext
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewOverlay
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewOverlayListener
import ru.valvoro.ctc_android_adsdk.network.NetworkManagerImpl
import ru.valvoro.ctc_android_adsdk.view.AdSDKVastViewOverlay
import ru.valvoro.ctc_android_adsdk.view.AdViewListener
import ru.valvoro.ctc_android_adsdk.view.Any
import ru.valvoro.ctc_android_adsdk.view.Once
import ru.valvoro.ctc_android_adsdk.view.UserPlayerActions
import ru.valvoro.interfaces.AdView
import ru.valvoro.interfaces.adstate.AdMeta
import ru.valvoro.interfaces.adstate.VastAdMeta
import ru.valvoro.models.Extension
import ru.valvoro.models.TrackingEvent
import ru.valvoro.models.VastVideoModel
import ru.valvoro.models.VideoClick

/**
 * Receives overlay button events as `VastViewOverlayListener` and is driven by the host through
 * `AdView`. It acts as its own `CoroutineScope`, so every `launch` below is tied to the `Job` in
 * `coroutineContext`.
 */
class VASTVideoView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), VastViewOverlayListener, AdView, CoroutineScope
{
    private var clickableAd: Boolean = false
    internal var settings: VastSettings? = null
    internal lateinit var model: VastVideoModel
    internal var playerItem: PlayerItem? = null
    private var vastViewOverlay: VastViewOverlay? = null

    // Passes the flag to the overlay. Only when it is true does it make a tap on the player layer
    // go to `goto(Fullscreen)`, and that call is still gated by `PlayerItem.canGoto`.
    private fun setClickableAd(value: Boolean) {
        vastViewOverlay?.canGoto(value)
        clickableAd = value
        if (clickableAd) {
            findViewById<PlayerLayerView>(R.id.player_layer)?.setOnClickListener {
                playerItem?.goto(VastViewGoToContext.Fullscreen)
            }
        }
    }

    // Inflates with attachToRoot set to true, so `R.id.player_layer` exists before `PlayerItem`
    // looks it up in its field initializer.
    init {
        LayoutInflater.from(context).inflate(R.layout.view_vast_v, this, true)
    }

    // Each overlay callback notifies the tracking listener first and then hands the action to the
    // current `PlayerItem`. If `prepare` has not run, both parts are skipped.
    override fun onSkip() {
        settings?.vastTrackingListener?.onSkip()
        playerItem?.skip()
    }

    override fun onClose() {
        settings?.vastTrackingListener?.onClose()
        playerItem?.close()
    }

    override fun onGoto(context: VastViewGoToContext) {
        settings?.vastTrackingListener?.goTo()
        playerItem?.goto(context)
    }

    // `showDialog` also calls this when the user declines the confirmation, so a declined click
    // resumes playback.
    override fun onPlay() {
        settings?.vastTrackingListener?.onPlay()
        playerItem?.resume()
        vastViewOverlay?.isPlaying(true)
    }

    // Cancelling the scope's `Job` also cancels a pending `PlayerItem.play` job, so a suspended
    // `play()` returns. After this, any `launch` from this view does not run.
    override fun release() {
        playerItem?.reset()
        coroutineContext.cancel()
    }

    // The cast throws if `data` is not a `VastVideoModel`. The safe cast leaves `settings` null
    // for other `AdSettings` types, and the default `AdSDKVastViewOverlay` is then used. A fresh
    // `PlayerItem` is built on every call.
    override fun prepare(data: kotlin.Any?, adSettings: AdSettings) {
        model = data as VastVideoModel
        playerItem = PlayerItem()
        settings = adSettings as? VastSettings

        vastViewOverlay = settings?.vastViewOverlayProducer?.invoke() ?: AdSDKVastViewOverlay(context)
        vastViewOverlay?.setActionListener(this)
        // A produced overlay view may already sit in another parent, and Android's `addView`
        // throws for a child that has a parent, so it is detached first.
        if (vastViewOverlay?.view != null) {
            val group = vastViewOverlay?.view?.parent as? ViewGroup
            group?.removeView(vastViewOverlay?.view)
        }

        addView(vastViewOverlay?.view)

    }

    // Waits for the job from `PlayerItem.play`. It returns immediately when `prepare` was never
    // called.
    override suspend fun play() {
        playerItem?.play()?.join()
    }

    // Takes the value of the first `Exclusive` extension, or false when there is none.
    override suspend fun getMeta(): AdMeta {
        return VastAdMeta(
                model.extensions.filterIsInstance<Extension.Exclusive>().firstOrNull()?.value
                        ?: false
        )
    }

    override var multicast: MulticastDelegate<AdViewListener> = MulticastDelegate()

    // Losing focus only pauses playback. Nothing here resumes it; the overlay's play action does
    // that through `onPlay`.
    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if (!hasWindowFocus) {
            findViewById<PlayerLayerView>(R.id.player_layer)?.pause()
            vastViewOverlay?.isPlaying(false)
        }
    }

    // Called from player time handlers, so it switches to Main before touching the overlay. The
    // tracking listener gets whole seconds, truncated, so 12.9 becomes 12.
    internal fun updateCounter(current: Double, total: Double) {
        launch(Dispatchers.Main) {
            settings?.vastTrackingListener?.onTimeUpdate(current.toInt())
            vastViewOverlay?.updateCounter(current, total)
        }
    }

    // Holds the playback state of one ad. It is an inner class so it can reach `model`,
    // `settings`, the overlay and the view's coroutine scope.
    inner class PlayerItem : UserPlayerActions, PlayerLayerViewDelegate {

        private val player: PlayerLayerView? = findViewById(R.id.player_layer)
        /**
         * A rendezvous channel, so a send suspends until `play` receives. Every terminal path
         * therefore sends `false` from its own coroutine. The sent value is never read.
         */
        val channel = Channel<Boolean>()
        private var isPlaying = false
        private var canSkip = false
        private var canClose = false
        private var isLoading = false
        private var canGoto = false
        /**
         * Remembers which ad already reported impressions, so a repeated `ReadyToPlay` for the
         * same `adId` does not send them again.
         */
        private var lastAdId: String? = null

        /**
         * The flag changes at once, while the overlay is updated on Main because point handlers
         * may call this off the UI thread.
         */
        internal fun setCanSkip(value: Boolean) {
            canSkip = value
            launch(Dispatchers.Main) {
                vastViewOverlay?.canSkip(value)
            }
        }

        internal fun setCanClose(value: Boolean) {
            canClose = value
            launch(Dispatchers.Main) {
                vastViewOverlay?.canClose(value)
            }
        }
        /**
         * Attaches this item as the player's listener, or detaches it and pauses.
         */
        override var isActive: Boolean = true
            set(isActive) {
                field = isActive
                if (field) {
                    player?.listener = this
                } else {
                    player?.listener = null
                    player?.pause()
                }
            }

        /**
         * A property initializer does not run the custom setter, so this assignment is what
         * registers the listener.
         */
        init {
            isActive = true
        }

        private fun setLoading(value: Boolean) {
            isLoading = value
            launch(Dispatchers.Main) {
                settings?.vastTrackingListener?.onBuffering(value)
                vastViewOverlay?.isLoading(value)
            }
        }

        /**
         * The getter reads the view's `isClickable`, so the backing field is written but never
         * read back.
         */
        private var interactive: Boolean = false
            get() = this@VASTVideoView.isClickable
            set(value) {
                field = value
                this@VASTVideoView.isClickable = value
                vastViewOverlay?.isInteractive(value)
            }

        /**
         * Sends every tracking URL whose event type matches, in model order.
         */
        fun track(type: TrackingEvent.EventType) {
            model
                    .trackingEvents
                    .filter { it?.type == type }
                    .map { Uri.parse(it?.trackUrl) }
                    .filterNotNull()
                    .forEach {
                        hitUrl(it)
                    }
        }

        // Suspends until the ad is finished, skipped, closed or has failed
        fun play(): Job = launch(Dispatchers.Main) {
            // Prepares the player and then waits on the channel, so the job and the outer `play()`
            // finish on the first terminal signal.
            try {
                preparePlayerForNewAd()
                channel.receive()
            } catch (e: Exception) {

            }
        }

        /**
         * A playing-state change means data arrived, so the loading indicator is cleared.
         */
        override fun playerIsPlaying(player: PlayerLayerView, playing: Boolean) {
            isPlaying = playing
            setLoading(false)
        }

        override fun playerStateDidChanged(player: PlayerLayerView, state: PlayerState) {
            when (state) {
                PlayerState.ReadyToPlay -> {
                    // On the first ready state for this ad, custom-tracking URLs are sent first,
                    // then impressions, then the start and `creativeView` events.
                    if (lastAdId != model.adId) {
                        lastAdId = model.adId
                        val urls = model
                                .extensions
                                .map {
                                    if (it is Extension.CustomTracking) it.value else null
                                }
                                .filterNotNull()
                                .toMutableList()
                        urls.addAll(model.impression.map { Uri.parse(it) }.filterNotNull())
                        urls.forEach {
                            hitUrl(it)
                        }
                        track(TrackingEvent.EventType.start)
                        track(TrackingEvent.EventType.creativeView)
                    }
                    // Runs on every ready state, even for an ad already seen.
                    interactive = true
                }
                PlayerState.Buffering -> {
                    // Buffering shows the loader only while playback is stopped, so short stalls
                    // during play do not flash it.
                    if (!isPlaying) {
                        setLoading(true)
                    }
                }
                PlayerState.BufferFinished -> {
                    setLoading(false)
                }
                // Reaching the end or failing are the two player-side terminal paths; skip and
                // close are the user-side ones.
                PlayerState.PlayedToTheEnd -> success()
                PlayerState.Error -> {
                    error()
                }
                else -> {}
            }
        }

        override fun playerBitrateChanged(player: PlayerLayerView, oldBitrate: Double, newBitrate: Double) {
        }

        override fun playerLoadedTimeDidChange(player: PlayerLayerView, loadedDuration: Double, totalDuration: Double) {
        }

        override fun playerPlayTimeDidChange(player: PlayerLayerView, currentTime: Double, totalTime: Double) {
        }

        override fun resume() {
            track(TrackingEvent.EventType.resume)
            player?.play()
        }

        override fun pause() {
            track(TrackingEvent.EventType.pause)
            player?.pause()
        }

        /**
         * `canGoto` comes only from the `IsClickable` extension, which `preparePlayerForNewAd`
         * resets to false. Without it, taps do nothing.
         */
        override fun goto(goTocontext: VastViewGoToContext) {
            if (!canGoto) return
            showDialog(goTocontext)
        }

        /**
         * Tracks first, then releases the player, then signals `play` through the view's current
         * `playerItem` on the Default dispatcher.
         */
        override fun close() {
            track(TrackingEvent.EventType.close)
            reset()
            launch {
                playerItem?.channel?.send(false)
            }
        }

        /**
         * Like close, but it also sends every non-null `SkipAd` URL.
         */
        override fun skip() {
            track(TrackingEvent.EventType.skip)
            model
                    .extensions
                    .filterIsInstance<Extension.SkipAd>()
                    .map { it.value }
                    .filterNotNull()
                    .forEach {
                        hitUrl(it)
                    }
            reset()
            launch {
                playerItem?.channel?.send(false)
            }
        }

        override fun reset() {
            player?.pause()
            player?.releasePlayer()
            isPlaying = false
        }

        /**
         * Sends the model's error URLs, unblocks `play`, tells each `AdViewListener` about the
         * failure and releases the player.
         */
        fun error() {
            model
                    .errors
                    .map { Uri.parse(it) }
                    .forEach {
                        hitUrl(it)
                    }
            launch {
                channel.send(false)
            }
            multicast {
                it.onAdError(this@VASTVideoView)
            }
            reset()
        }

        private fun success() {
            track(TrackingEvent.EventType.complete)
            launch {
                channel.send(false)
            }
            reset()
        }

        /**
         * Resets all state to locked defaults before applying extensions, so extensions can unlock
         * skip, close or clicking. For a 30-second creative, the quartile handlers fire at 7.5, 15
         * and 22.5 seconds.
         */
        internal fun preparePlayerForNewAd() {
            this@VASTVideoView.updateCounter(0.0, model.creativeDuration)
            player?.pause()
            isActive = true
            setCanSkip(false)
            setCanClose(false)
            setLoading(true)
            interactive = false
            isPlaying = false
            canGoto = false
            this@VASTVideoView.setClickableAd(canGoto)
            // The default title is set before the extension loop so an `AdTitle` extension
            // replaces it.
            vastViewOverlay?.adTitleText(resources.getText(R.string.default_ad_title).toString())

            player?.pointsHandlers?.addAll(
                    arrayOf(
                            Once(model.creativeDuration * 0.25) {
                                track(TrackingEvent.EventType.firstQuartile)
                            },
                            Once(model.creativeDuration * 0.5) {
                                track(TrackingEvent.EventType.midpoint)
                            },
                            Once(model.creativeDuration * 0.75) {
                                track(TrackingEvent.EventType.thirdQuartile)
                            },
                            Any {
                                this@VASTVideoView.updateCounter(it, model.creativeDuration)
                            }
                    )
            )

            model.extensions.forEach {
                when (it) {
                    is Extension.LinkTxt -> {
                        vastViewOverlay?.adLinkText(it.value)
                    }
                    is Extension.AdTitle -> {
                        vastViewOverlay?.adTitleText(it.value)
                    }
                    is Extension.SkipTime -> {
                        player?.pointsHandlers?.add(Once(it.value) {
                            setCanSkip(true)
                        })
                    }
                    is Extension.SkipTime2 -> {
                        player?.pointsHandlers?.add(Once(it.value) {
                            setCanClose(true)
                        })
                    }
                    is Extension.FiveSecondPoint -> {
                        // Fires at a fixed 5 seconds, whatever the creative's length.
                        player?.pointsHandlers?.add(Once(5.0) {
                            hitUrl(it.value)
                        })
                    }
                    is Extension.IsClickable -> {
                        canGoto = it.value
                        this@VASTVideoView.setClickableAd(canGoto)
                    }
                    else -> {}
                }
            }
            // Sets the listener again right before loading, then starts from position 0.
            player?.listener = this
            player?.playUrl(model.videoUrl)
            player?.seek(0.0)
        }

        /**
         * For a `Label` tap, `AddClick` URLs are sent as well. All non-through click URLs are sent
         * as tracking. Then the first through URL is opened with `ACTION_VIEW`.
         */
        internal fun openAd(goTocontext: VastViewGoToContext) {
            if (goTocontext == VastViewGoToContext.Label) {
                model.extensions.filterIsInstance<Extension.AddClick>().forEach {
                    hitUrl(it.value)
                }
            }
            model
                    .videoClicks
                    .filterNot { it?.type == VideoClick.ClickType.through }
                    .map { it?.clickUrl }
                    .filterNotNull()
                    .forEach { hitUrl(it) }
            model
                    .videoClicks
                    .firstOrNull { it?.type == VideoClick.ClickType.through }
                    ?.let {
                        // A through entry with no URL ends `openAd` without opening anything.
                        val uri = it.clickUrl ?: return
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        intent.data = uri
                        // When no activity can handle the URL, nothing opens and playback state is
                        // left as it is.
                        if (intent.resolveActivity(context.packageManager) != null) {
                            this@VASTVideoView.context.startActivity(intent)
                            // A true `CloseAct` ends the ad after leaving the app; otherwise the
                            // ad is only paused.
                            if (model.extensions.filterIsInstance<Extension.CloseAct>().firstOrNull()?.value
                                            ?: false) {
                                close()
                            } else {
                                pause()
                            }
                        }
                    }

        }

        private fun showDialog(goToContext: VastViewGoToContext) {
            // With no `adShowConfirmation` set, or no settings, a tap does nothing. Accepting
            // opens the ad; declining resumes playback.
            settings?.adShowConfirmation?.invoke {
                if (it) {
                    openAd(goToContext)
                } else {
                    this@VASTVideoView.onPlay()
                }
            }
        }

        internal fun hitUrl(uri: Uri) {
            // HTTPS is forced only when the settings ask for it, and defaults to false.
            NetworkManagerImpl.touch(uri, settings?.forceHttps ?: false)
        }
    }

    // `launch` calls without a dispatcher run on `Dispatchers.Default`. The `Job` is what
    // `release` cancels.
    override val coroutineContext: CoroutineContext = Dispatchers.Default + Job()
}
