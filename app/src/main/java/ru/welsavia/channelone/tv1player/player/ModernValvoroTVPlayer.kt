/*
 * Plays pre-roll, mid-roll and pause-roll ad slots through the ad SDK's AdViewer, on top of the
 * shared player behaviour of ValvoroTVPlayer. Each slot type has a prepare method that turns
 * AdObject entries into AdViewer instances in its own queue, a tryShow method that starts the
 * slot, a showIfNeed method that plays viewers one after another from a coroutine, and a private
 * finish method that clears the current ad, reports the slot complete and hands the screen back to
 * the main video. Per-type VAST processing and overlay tracking listeners, wired in through
 * initAdSettings, turn SDK events into tracking calls, player state changes and completion
 * callbacks. Post-roll viewers can be prepared, but tryShowPostRollSlot only logs.
 */
package ru.welsavia.channelone.tv1player.player

import android.view.ViewGroup
import com.google.android.exoplayer2.ui.PlayerView
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.welsavia.channelone.tv1player.api.model.AdObject
import ru.welsavia.channelone.tv1player.player.model.AdType
import ru.welsavia.channelone.tv1player.url.Mustache
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.valvoro.ctc_android_adsdk.AdViewer
import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings
import ru.valvoro.ctc_android_adsdk.adSettings.ComplexSettings
import ru.valvoro.ctc_android_adsdk.adSettings.VastProcessingListener
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewOverlay
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewOverlayTrackingListener
import ru.valvoro.models.Ad
import ru.valvoro.models.Creative

/**
 * Player that shows ads through the VAST ad SDK ([AdViewer]).
 */
internal class ModernValvoroTVPlayer(
    adVideoPanel: AdVideoPanel,
    videoPanel: VideoPanel,
    userAgent: String,
    private val parentView: ViewGroup,
    private val isTvPlayer: Boolean,
    mainVideoContainer: PlayerView,
    bufferingPlayerListener: BufferingPlayerListener,
    adEventsListener: AdEventsListener,
    isInPictureInPicture: Boolean,
) : ValvoroTVPlayer(
    adVideoPanel,
    videoPanel,
    userAgent,
    mainVideoContainer,
    bufferingPlayerListener,
    adEventsListener,
    isInPictureInPicture
) {
    /**
     * Per-slot queues, filled by the matching prepare method and drained with poll in the show
     * methods. Poll returns null on an empty queue, and that null is how each play chain reaches
     * its finish method. ConcurrentLinkedQueue permits add, poll and clear from different threads
     * without external locking.
     */
    internal val preRollAdViewers: Queue<AdViewer> = ConcurrentLinkedQueue()
    internal val midRollAdViewers: Queue<AdViewer> = ConcurrentLinkedQueue()
    internal val pauseRollAdViewers: Queue<AdViewer> = ConcurrentLinkedQueue()
    private val postRollAdViewers: Queue<AdViewer> = ConcurrentLinkedQueue()
    /**
     * Decides whether a prepared mid-roll is played. midRollVastProcessingListener.endProcessingAd
     * recomputes it from the remaining midRollInsertDuration, and finishPreRollSlot resets it to
     * true.
     */
    internal var canPlayMidRoll = true

    /**
     * The viewer of the ad in progress, set together with currentAdType by setCurrentAd;
     * stopAdIfNeed and releaseAdManagers cancel it.
     */
    private var currentAdViewer: AdViewer? = null

    /**
     * Supplier of the SDK overlay view; null until setVastViewOverlayProducer is called.
     */
    private var vastViewOverlayProducer: Function0<VastViewOverlay>? = null

    /**
     * initAdSettings copies the value held at that moment into each batch's settings. Call this
     * before the prepare methods, or the viewers they build get the previous producer (or null).
     */
    fun setVastViewOverlayProducer(vastViewOverlayProducer: Function0<VastViewOverlay>) {
        this.vastViewOverlayProducer = vastViewOverlayProducer
    }

    /**
     * Cancels the running viewer and closes its slot through the same finish method a normal end
     * uses, so player state, tracking and the stream player are restored. Returns at once when
     * neither a viewer nor a type is set, which is the state clearCurrentAd leaves. Post-roll and
     * an unset type only clear the current ad.
     */
    override fun stopAdIfNeed() {
        if (currentAdViewer == null && currentAdType == null) return
        currentAdViewer?.cancel()

        when (currentAdType) {
            AdType.PREROLL -> finishPreRollSlot()
            AdType.MIDROLL -> finishMidRollSlot()
            AdType.PAUSEROLL -> finishPauseRollSlot()
            AdType.POSTROLL -> {
                Loggi.d("AD_POSTROLL_STOP", "POSTROLL type is not supported")
                clearCurrentAd()
            }
            else -> clearCurrentAd()
        }
    }

    /**
     * Rebuilds the pre-roll queue. Modern entries become URL-based viewers; YandexInstream entries
     * become viewers built from page id, category, resolved params and the "preroll" tag; other
     * subtypes add nothing. Returns true whenever preRollUrls has at least one entry, because
     * hasPrerolls is set after every element, including entries that only produced a creative
     * error.
     */
    override fun preparePreRolls(
        preRollUrls: List<AdObject>,
        postRollUrls: List<AdObject>
    ): Boolean {
        // Clearing first drops viewers left from an earlier call, so repeated calls do not stack
        // ads.
        preRollAdViewers.clear()

        // One settings object, and with it one listener pair, serves every viewer in this batch.
        val settings = initAdSettings(AdType.PREROLL)
        // One cache-buster per call: every URL and param list in this batch is resolved with the
        // same random value, and the next call draws a new one.
        val cacheBuster = Mustache.randomU32Int.toString()

        var hasPrerolls = false

        preRollUrls.forEach { adSettings ->
            if (adSettings is AdObject.Modern) {
                // Falls back to the raw adServerUrl when there is no resolver or it yields null.
                // The result can still be null or empty, which the check below catches.
                val preRollUrl =
                    adMustacheResolver?.prepareUrl(adSettings.adServerUrl, cacheBuster)
                        ?: adSettings.adServerUrl
                // An unusable URL is reported as a PREROLL creative error instead of producing a
                // viewer, and the loop moves on to the next entry.
                if (!preRollUrl.isNullOrEmpty()) {
                    val preRollAdViewer = AdViewer(settings, preRollUrl)
                    preRollAdViewers.add(preRollAdViewer)
                } else {
                    trackCreativeError(
                        AdType.PREROLL,
                        IllegalArgumentException("Vast url is null or empty")
                    )
                }
            } else if (adSettings is AdObject.YandexInstream) {
                // Yandex params are resolved with the same cacheBuster as the URL entries of this
                // batch.
                val mustachedYandexNetworkParams = adMustacheResolver.prepareParamsList(adSettings.yandexAdsNetworkParams, cacheBuster)
                val preRollAdViewer = AdViewer(
                    settings,
                    adSettings.yandexAdsNetworkPageId,
                    adSettings.yandexAdsNetworkCategory,
                    mustachedYandexNetworkParams,
                    listOf("preroll")
                )
                preRollAdViewers.add(preRollAdViewer)
            }
            hasPrerolls = true
        }

        return hasPrerolls
    }

    /**
     * Same construction as preparePreRolls for the post-roll queue, with the "postroll" tag and
     * POSTROLL error tracking, but without a return value.
     */
    override fun preparePostRolls(postRollUrls: List<AdObject>) {
        postRollAdViewers.clear()

        val settings = initAdSettings(AdType.POSTROLL)
        val cacheBuster = Mustache.randomU32Int.toString()

        postRollUrls.forEach { adSettings ->
            if (adSettings is AdObject.Modern) {
                val postRollUrl =
                    adMustacheResolver?.prepareUrl(adSettings.adServerUrl, cacheBuster)
                        ?: adSettings.adServerUrl
                if (!postRollUrl.isNullOrEmpty()) {
                    val postRollAdViewer = AdViewer(settings, postRollUrl)
                    postRollAdViewers.add(postRollAdViewer)
                }
                else {
                    trackCreativeError(
                        AdType.POSTROLL,
                        IllegalArgumentException("Vast url is null or empty")
                    )
                }
            } else if (adSettings is AdObject.YandexInstream) {
                val mustachedYandexNetworkParams = adMustacheResolver.prepareParamsList(adSettings.yandexAdsNetworkParams, cacheBuster)
                val postRollAdViewer = AdViewer(
                    settings,
                    adSettings.yandexAdsNetworkPageId,
                    adSettings.yandexAdsNetworkCategory,
                    mustachedYandexNetworkParams,
                    listOf("postroll")
                )
                postRollAdViewers.add(postRollAdViewer)
            }
        }
    }

    /**
     * Pause-roll variant with the "pauseroll" tag. tryShowPauseRollSlot calls it at the start of
     * every pause-roll slot, so each slot gets fresh viewers and a fresh cache-buster.
     */
    override fun preparePauseRolls(pauseRollUrls: List<AdObject>) {
        pauseRollAdViewers.clear()

        val settings = initAdSettings(AdType.PAUSEROLL)
        val cacheBuster = Mustache.randomU32Int.toString()

        pauseRollUrls.forEach { adSettings ->
            if (adSettings is AdObject.Modern) {
                val resolvedUrl =
                    adMustacheResolver?.prepareUrl(adSettings.adServerUrl, cacheBuster)
                        ?: adSettings.adServerUrl
                if (!resolvedUrl.isNullOrEmpty()) {
                    val pauseRollAdViewer = AdViewer(settings, resolvedUrl)
                    pauseRollAdViewers.add(pauseRollAdViewer)
                }
                else {
                    trackCreativeError(
                        AdType.PAUSEROLL,
                        IllegalArgumentException("Vast url is null or empty")
                    )
                }
            } else if (adSettings is AdObject.YandexInstream) {
                val mustachedYandexNetworkParams = adMustacheResolver.prepareParamsList(adSettings.yandexAdsNetworkParams, cacheBuster)
                val pauseRollAdViewer = AdViewer(
                    settings,
                    adSettings.yandexAdsNetworkPageId,
                    adSettings.yandexAdsNetworkCategory,
                    mustachedYandexNetworkParams,
                    listOf("pauseroll")
                )
                pauseRollAdViewers.add(pauseRollAdViewer)
            }
        }
    }

    /**
     * Mid-roll variant with the "midroll" tag. tryShowMidRollSlot calls it at the start of every
     * mid-roll slot, so URLs are resolved again with a new cache-buster each time.
     */
    override fun prepareMidRolls(midRollUrls: List<AdObject>) {
        midRollAdViewers.clear()

        val settings = initAdSettings(AdType.MIDROLL)
        val cacheBuster = Mustache.randomU32Int.toString()

        midRollUrls.forEach { adSettings ->
            if (adSettings is AdObject.Modern) {
                val resolvedUrl =
                    adMustacheResolver?.prepareUrl(adSettings.adServerUrl, cacheBuster)
                        ?: adSettings.adServerUrl
                if (!resolvedUrl.isNullOrEmpty()) {
                    val midRollAdViewer = AdViewer(settings, resolvedUrl)
                    midRollAdViewers.add(midRollAdViewer)
                } else {
                    trackCreativeError(
                        AdType.MIDROLL,
                        IllegalArgumentException("Vast url is null or empty")
                    )
                }
            } else if (adSettings is AdObject.YandexInstream) {
                val mustachedYandexNetworkParams = adMustacheResolver.prepareParamsList(adSettings.yandexAdsNetworkParams, cacheBuster)
                val midrollAdViewer = AdViewer(
                    settings,
                    adSettings.yandexAdsNetworkPageId,
                    adSettings.yandexAdsNetworkCategory,
                    mustachedYandexNetworkParams,
                    listOf("midroll")
                )
                midRollAdViewers.add(midrollAdViewer)
            }
        }
    }

    /**
     * Starts the pre-roll chain with the head of the queue. On an empty queue nothing is called,
     * so finishPreRollSlot does not run from here, unlike the mid-roll path.
     */
    override fun tryShowPreRollSlot() {
        if (preRollAdViewers.isNotEmpty()) {
            val currentAd = preRollAdViewers.poll()
            showPreRollIfNeed(currentAd)
        }
    }

    /**
     * Plays one pre-roll, then recurses with the next polled viewer until poll returns null, where
     * the else branch finishes the slot. Example with viewers A and B queued: tryShowPreRollSlot
     * polls A and plays it; the chain then polls B and plays it, then polls null and calls
     * finishPreRollSlot. If ads are not allowed or picture-in-picture is on, the slot finishes at
     * once, and any viewers still queued stay there until the queue is cleared.
     */
    internal fun showPreRollIfNeed(currentAd: AdViewer?) {
        if (currentAd != null && isAdsAllowed() && !isInPictureInPicture) {
            setCurrentAd(AdType.PREROLL, currentAd)
            currentAdViewer = currentAd

            trackCreativeRequest(AdType.PREROLL)

            // GlobalScope.launch without a dispatcher runs on Dispatchers.Default. Join suspends
            // this coroutine until the playAd job completes, and the Main switch below makes the
            // next step, including any player state change, run on the main thread.
            GlobalScope.launch {
                currentAd.playAd().join()

                // Show the next pre-roll on the main thread once this one is played
                withContext(Dispatchers.Main) {
                    val nextViewer = preRollAdViewers.poll()
                    showPreRollIfNeed(nextViewer)
                }
            }
        } else {
            finishPreRollSlot()
        }
    }

    /**
     * Reached both at the normal end of the chain and from stopAdIfNeed. Unlike the other finish
     * methods, it starts or pauses the main video according to isAutoPlaybackMainVideo, and it
     * arms the mid-roll timeout timer only after the stream player is enabled again.
     */
    private fun finishPreRollSlot() {
        canPlayMidRoll = true
        clearCurrentAd()
        trackAdSlotComplete(AdType.PREROLL)
        if (playerDataSource.isAutoPlaybackMainVideo) {
            mVideoPlayer.setState(VideoPlayer.State.STARTED)
        } else {
            mVideoPlayer.setState(VideoPlayer.State.PAUSED)
        }
        enableStreamPlayer(true)
        setupMidRollTimeoutTimer()
    }

    /**
     * Mid-roll slots run only while the main video is STARTED; otherwise the call is ignored and
     * nothing is tracked.
     */
    override fun tryShowMidRollSlot(duration: Double) {
        if (state != VideoPlayer.State.STARTED) {
            Loggi.d("Player status is not STARTED. Skip midroll ad block.")
            return
        }

        // Viewers are rebuilt from playerDataSource.midRollUrls for each slot, and duration
        // becomes the budget that endProcessingAd draws down. With no viewers, the slot is closed
        // at once so state, tracking and heartbeats are restored.
        prepareMidRolls(playerDataSource.midRollUrls)
        midRollInsertDuration = duration
        if (midRollAdViewers.isEmpty()) {
            finishMidRollSlot()
        } else {
            showMidRollIfNeed(midRollAdViewers.poll())
        }
    }

    /**
     * Each mid-roll is prepared first, then played only if canPlayMidRoll is still true. A skipped
     * ad is logged and the chain moves on to the next viewer, which is also prepared and checked.
     * The chain ends through finishMidRollSlot when poll returns null, or at once when ads are not
     * allowed or picture-in-picture is on.
     */
    internal fun showMidRollIfNeed(currentAd: AdViewer?) {
        if (currentAd != null && isAdsAllowed() && !isInPictureInPicture) {
            setCurrentAd(AdType.MIDROLL, currentAd)

            trackCreativeRequest(AdType.MIDROLL)

            GlobalScope.launch {
                // Preparing the ad reduces the remaining mid-roll duration
                currentAd.prepareAd().await()

                // Read only after prepareAd's result is awaited;
                // midRollVastProcessingListener.endProcessingAd sets it from the remaining budget.
                if (canPlayMidRoll) {
                    currentAd.playAd().join()
                } else {
                    Loggi.w("MIDROLL duration is $midRollInsertDuration, midroll is skipped")
                }

                withContext(Dispatchers.Main) {
                    val nextViewer = midRollAdViewers.poll()
                    showMidRollIfNeed(nextViewer)
                }
            }
        } else {
            finishMidRollSlot()
        }
    }

    /**
     * Resets the budget to -1.0 and returns the main video to STARTED, the state
     * tryShowMidRollSlot requires, whether the slot ended normally or through stopAdIfNeed.
     */
    private fun finishMidRollSlot() {
        midRollInsertDuration = -1.0
        clearCurrentAd()
        mVideoPlayer.setState(VideoPlayer.State.STARTED)
        trackAdSlotComplete(AdType.MIDROLL)
        startHeartbeats()
        enableStreamPlayer(true)
    }

    /**
     * A slot is prepared when there are pause-roll URLs or picture-in-picture is on. In
     * picture-in-picture, showPauseRollIfNeed always takes its else branch, so that case prepares
     * the queue and then closes the slot through finishPauseRollSlot, leaving the prepared viewers
     * queued. With no URLs outside picture-in-picture, the slot is closed directly.
     */
    override fun tryShowPauseRollSlot() {
        if (playerDataSource.pauseRollUrls
                .isNotEmpty() || isInPictureInPicture
        ) {
            preparePauseRolls(playerDataSource.pauseRollUrls)
            showPauseRollIfNeed(pauseRollAdViewers.poll())
        } else {
            finishPauseRollSlot()
        }
    }

    /**
     * Same chain as for pre-rolls: play, poll the next viewer on Main, and end in
     * finishPauseRollSlot on null, disallowed ads or picture-in-picture.
     */
    internal fun showPauseRollIfNeed(currentAd: AdViewer?) {
        if (currentAd != null && isAdsAllowed() && !isInPictureInPicture) {
            setCurrentAd(AdType.PAUSEROLL, currentAd)

            trackCreativeRequest(AdType.PAUSEROLL)

            GlobalScope.launch {
                currentAd.playAd().join()

                withContext(Dispatchers.Main) {
                    val nextViewer = pauseRollAdViewers.poll()
                    showPauseRollIfNeed(nextViewer)
                }
            }
        } else {
            finishPauseRollSlot()
        }
    }

    /**
     * Besides resuming playback and heartbeats like the mid-roll finish, it also makes the main
     * video visible again through showMainVideo(true, false).
     */
    private fun finishPauseRollSlot() {
        clearCurrentAd()
        mVideoPlayer.setState(VideoPlayer.State.STARTED)
        trackAdSlotComplete(AdType.PAUSEROLL)
        startHeartbeats()
        enableStreamPlayer(true)
        showMainVideo(true, false)
    }

    override fun tryShowPostRollSlot() {
        Loggi.w("Postroll block is not supported")
    }

    /**
     * Empties all four queues before cancelling. If a play chain resumes after this, it polls null
     * and closes its slot instead of starting another ad. The startPlayingAd callbacks also call
     * this when the player has already been released.
     */
    override fun releaseAdManagers() {
        preRollAdViewers.clear()
        midRollAdViewers.clear()
        pauseRollAdViewers.clear()
        postRollAdViewers.clear()
        currentAdViewer?.cancel()
        clearCurrentAd()
    }

    /**
     * Keeps currentAdViewer and the base class's currentAdType in step. clearCurrentAd passes null
     * for both, which is the state stopAdIfNeed treats as nothing to stop.
     */
    private fun setCurrentAd(type: AdType?, adViewer: AdViewer?) {
        currentAdViewer = adViewer
        currentAdType = type
    }

    override fun clearCurrentAd() {
        setCurrentAd(null, null)
    }

    /**
     * Builds the ComplexSettings shared by one batch of viewers. The parent view and its context
     * are passed as providers, read when the SDK calls them, while vastViewOverlayProducer is
     * passed as its current value. Both when expressions have no else, so they name every AdType
     * value; a new value would need a branch in each.
     */
    private fun initAdSettings(adType: AdType): AdSettings {
        val settings = ComplexSettings(
            inlineView = ::parentView,
            activityContext = { parentView.context },
            vastProcessingListener = when (adType) {
                AdType.PREROLL -> preRollVastProcessingListener
                AdType.MIDROLL -> midRollVastProcessingListener
                AdType.PAUSEROLL -> pauseRollVastProcessingListener
                AdType.POSTROLL -> postRollVastProcessingListener
            },
            vastTrackingListener = when (adType) {
                AdType.PREROLL -> preRollVastViewProcessingListener
                AdType.MIDROLL -> midRollVastViewProcessingListener
                AdType.PAUSEROLL -> pauseRollVastViewProcessingListener
                AdType.POSTROLL -> postRollVastViewProcessingListener
            },
            isTvPlayer = isTvPlayer,
            vastViewOverlayProducer = vastViewOverlayProducer
        )
        return settings
    }

    /**
     * Pre-roll SDK events. Wrapper errors are tracked and reported through onPreRollError; wrapper
     * and no-banner events are only logged.
     */
    private val preRollVastProcessingListener = object : VastProcessingListener {
        override fun endPlayingAd(ad: Ad.InLine, vastSessionId: String) {
            Loggi.d("PREROLL $ad playing is finished")
            trackCreativeEnd(AdType.PREROLL)
            completionCallbacksListener.onPreRollCompleted()
        }

        override fun endProcessingAd(ad: Ad.InLine, vastSessionId: String) {
            Loggi.d("PREROLL $ad processing is finished")
        }

        override fun gotErrorWhileUnwrap(
            ad: Ad.Wrapper,
            error: Throwable,
            vastSessionId: String
        ) {
            Loggi.w("PREROLL $ad has wrapping error")
            trackCreativeError(AdType.PREROLL, error)
            completionCallbacksListener.onPreRollError()
        }

        override fun gotNoBannerWhileUnwrap(ad: Ad.Wrapper, vastSessionId: String) {
            Loggi.w("PREROLL wrapper $ad has nobanner")
        }

        override fun gotWrapperAd(ad: Ad.Wrapper, vastSessionId: String) {
            Loggi.d("PREROLL $ad has wrapper")
        }

        override fun startPlayingAd(ad: Ad.InLine, vastSessionId: String) {
            // If the player was released while the ad loaded, all ad managers are released and
            // nothing is tracked or shown.
            if (isPlayerReleased) {
                releaseAdManagers()
                return
            }

            Loggi.w("PREROLL $ad is start playing")
            trackCreativeStart(AdType.PREROLL)
            disableStreamPlayer(true)
            completionCallbacksListener.onPreRollStarted(ad.id)
            trackFirstPlayOrAdIfNeed()

            // TNS heartbeats keep running during pre-rolls only when the data source enables it;
            // ADVERT is set after all reporting is done.
            if (playerDataSource.isEnableTnsHeartbeatDuringAds) {
                startHeartbeatTns()
            }

            mVideoPlayer.setState(VideoPlayer.State.ADVERT)
        }
    }

    /**
     * Mid-roll SDK events. Unlike pre-rolls, starting an ad ends main-content tracking and stops
     * heartbeats, and endProcessingAd charges each processed ad against the mid-roll budget.
     */
    private val midRollVastProcessingListener = object : VastProcessingListener {
        override fun endPlayingAd(ad: Ad.InLine, vastSessionId: String) {
            Loggi.d("MIDROLL $ad playing is finished")
            completionCallbacksListener.onMidRollCompleted()
            trackCreativeEnd(AdType.MIDROLL)
        }

        override fun endProcessingAd(ad: Ad.InLine, vastSessionId: String) {
            Loggi.d("MIDROLL $ad processing is finished")
            // Only linear creatives count. Example: with a budget of 45000.0, one linear creative
            // of duration 30 leaves 45000 - 30000 = 15000, so canPlayMidRoll stays true. A second
            // ad with a linear creative of duration 20 leaves -5000, so canPlayMidRoll turns false
            // and that ad is prepared but not played.
            ad.creatives.forEach { creative ->
                when (creative) {
                    is Creative.Linear -> {
                        midRollInsertDuration -= 1_000 * (creative.duration)
                    }
                    else -> {}
                }
            }
            // Strictly greater than zero: a budget that lands exactly on 0 also blocks the ad.
            canPlayMidRoll = midRollInsertDuration > 0
        }

        override fun gotErrorWhileUnwrap(
            ad: Ad.Wrapper,
            error: Throwable,
            vastSessionId: String
        ) {
            Loggi.w("MIDROLL $ad has wrapping error")
            completionCallbacksListener.onMidRollError()
            trackCreativeError(AdType.MIDROLL, error)
        }

        override fun gotNoBannerWhileUnwrap(ad: Ad.Wrapper, vastSessionId: String) {
            Loggi.w("MIDROLL wrapper $ad has nobanner")
        }

        override fun gotWrapperAd(ad: Ad.Wrapper, vastSessionId: String) {
            Loggi.d("MIDROLL $ad has wrapper")
        }

        override fun startPlayingAd(ad: Ad.InLine, vastSessionId: String) {
            // The release check runs first, so a player that is gone gets no state or tracking
            // changes.
            if (isPlayerReleased) {
                releaseAdManagers()
                return
            }

            Loggi.w("MIDROLL $ad is start playing")

            mVideoPlayer.setState(VideoPlayer.State.ADVERT)
            ifNeedTrackMainContentEnd()

            // TNS heartbeats stop unless the data source allows them during ads, while
            // stopHeartbeat always runs; finishMidRollSlot calls startHeartbeats afterwards.
            if (!playerDataSource.isEnableTnsHeartbeatDuringAds) {
                stopHeartbeatTns()
            }
            stopHeartbeat()
            disableStreamPlayer(true)
            trackCreativeStart(AdType.MIDROLL)
            completionCallbacksListener.onMidRollStarted(ad.id)
        }
    }

    /**
     * Pause-roll SDK events, shaped like the mid-roll ones but without budget accounting or
     * main-content end tracking. stopHeartbeat is not called when an ad starts.
     */
    private val pauseRollVastProcessingListener = object : VastProcessingListener {
        override fun endPlayingAd(ad: Ad.InLine, vastSessionId: String) {
            Loggi.d("PAUSEROLL $ad playing is finished")
            trackCreativeEnd(AdType.PAUSEROLL)
            completionCallbacksListener.onPauseRollCompleted()
        }

        override fun endProcessingAd(ad: Ad.InLine, vastSessionId: String) {
            Loggi.d("PAUSEROLL $ad processing is finished")
        }

        override fun gotErrorWhileUnwrap(
            ad: Ad.Wrapper,
            error: Throwable,
            vastSessionId: String
        ) {
            Loggi.w("PAUSEROLL $ad has wrapping error")
            trackCreativeError(AdType.PAUSEROLL, error)
            completionCallbacksListener.onPauseRollError()
        }

        override fun gotNoBannerWhileUnwrap(ad: Ad.Wrapper, vastSessionId: String) {
            Loggi.w("PAUSEROLL $ad wrapper has nobanner")
        }

        override fun gotWrapperAd(ad: Ad.Wrapper, vastSessionId: String) {
            Loggi.d("PAUSEROLL $ad has wrapper")
        }

        override fun startPlayingAd(ad: Ad.InLine, vastSessionId: String) {
            if (isPlayerReleased) {
                releaseAdManagers()
                return
            }

            Loggi.w("PAUSEROLL ad $ad is start playing")

            mVideoPlayer.setState(VideoPlayer.State.ADVERT)
            trackCreativeStart(AdType.PAUSEROLL)
            completionCallbacksListener.onPauseRollStarted(ad.id)

            if (!playerDataSource.isEnableTnsHeartbeatDuringAds) {
                stopHeartbeatTns()
            }
            disableStreamPlayer(true)
        }
    }

    /**
     * Post-roll SDK events. startPlayingAd here only sets ADVERT and reports the start; it does
     * not touch the stream player or heartbeats.
     */
    private val postRollVastProcessingListener = object : VastProcessingListener {
        override fun endPlayingAd(ad: Ad.InLine, vastSessionId: String) {
            Loggi.d("POSTROLL ad $ad playing is finished")
            trackCreativeEnd(AdType.POSTROLL)
            completionCallbacksListener.onPostRollCompleted()
        }

        override fun endProcessingAd(ad: Ad.InLine, vastSessionId: String) {
            Loggi.d("POSTROLL ad $ad processing is finished")
        }

        override fun gotErrorWhileUnwrap(
            ad: Ad.Wrapper,
            error: Throwable,
            vastSessionId: String
        ) {
            Loggi.w("POSTROLL ad $ad has wrapping error")
            trackCreativeError(AdType.POSTROLL, error)
            completionCallbacksListener.onPostRollError()
        }

        override fun gotNoBannerWhileUnwrap(ad: Ad.Wrapper, vastSessionId: String) {
            Loggi.w("POSTROLL ad $ad wrapper has nobanner")
        }

        override fun gotWrapperAd(ad: Ad.Wrapper, vastSessionId: String) {
            Loggi.d("POSTROLL ad $ad has wrapper")
        }

        override fun startPlayingAd(ad: Ad.InLine, vastSessionId: String) {
            Loggi.w("POSTROLL ad $ad is start playing")

            mVideoPlayer.setState(VideoPlayer.State.ADVERT)
            trackCreativeStart(AdType.POSTROLL)
            completionCallbacksListener.onPostRollStarted(ad.id)
        }
    }

    /**
     * Overlay events for pre-rolls. A click (goTo) is tracked and reported as a pause through
     * onPreRollPaused; close and skip are both tracked as a creative skip; play is only logged;
     * buffering and time updates go straight to adEventsListener.
     */
    private val preRollVastViewProcessingListener = object : VastViewOverlayTrackingListener {
        override fun goTo() {
            Loggi.d("Click on PREROLL advert")
            trackAdvertClick(AdType.PREROLL)
            completionCallbacksListener.onPreRollPaused()
        }

        override fun onBuffering(isBuffered: Boolean) {
            adEventsListener.onBuffering(isBuffered)
        }

        override fun onClose() {
            Loggi.d( "Click on close PREROLL advert")
            trackCreativeSkip(AdType.PREROLL)
        }

        override fun onPlay() {
            Loggi.d("Click on play PREROLL advert")
        }

        override fun onSkip() {
            Loggi.d("Click on skip PREROLL advert")
            trackCreativeSkip(AdType.PREROLL)
        }

        override fun onTimeUpdate(durationSec: Int) {
            adEventsListener.heartbeat(durationSec)
        }
    }

    /**
     * Mid-roll counterpart of the pre-roll overlay listener, reporting through the mid-roll
     * tracking type and callbacks.
     */
    private val midRollVastViewProcessingListener = object : VastViewOverlayTrackingListener {
        override fun goTo() {
            Loggi.d("Click on MIDROLL advert")
            trackAdvertClick(AdType.MIDROLL)
            completionCallbacksListener.onMidRollPaused()
        }

        override fun onBuffering(isBuffered: Boolean) {
            adEventsListener.onBuffering(isBuffered)
        }

        override fun onClose() {
            Loggi.d( "Click on close MIDROLL advert")
            trackCreativeSkip(AdType.MIDROLL)
        }

        override fun onPlay() {
            Loggi.d("Click on play MIDROLL advert")
        }

        override fun onSkip() {
            Loggi.d("Click on skip MIDROLL advert")
            trackCreativeSkip(AdType.MIDROLL)
        }

        override fun onTimeUpdate(durationSec: Int) {
            adEventsListener.heartbeat(durationSec)
        }
    }

    /**
     * Pause-roll counterpart of the pre-roll overlay listener, reporting through onPauseRollPaused
     * on a click.
     */
    private val pauseRollVastViewProcessingListener = object : VastViewOverlayTrackingListener {
        override fun goTo() {
            Loggi.d("Click on PAUSEROLL advert")
            trackAdvertClick(AdType.PAUSEROLL)
            completionCallbacksListener.onPauseRollPaused()
        }

        override fun onBuffering(isBuffered: Boolean) {
            adEventsListener.onBuffering(isBuffered)
        }

        override fun onClose() {
            Loggi.d( "Click on close PAUSEROLL advert")
            trackCreativeSkip(AdType.PAUSEROLL)
        }

        override fun onPlay() {
            Loggi.d("Click on play PAUSEROLL advert")
        }

        override fun onSkip() {
            Loggi.d("Click on skip PAUSEROLL advert")
            trackCreativeSkip(AdType.PAUSEROLL)
        }

        override fun onTimeUpdate(durationSec: Int) {
            adEventsListener.heartbeat(durationSec)
        }
    }

    /**
     * Post-roll counterpart of the pre-roll overlay listener, reporting through onPostRollPaused
     * on a click.
     */
    private val postRollVastViewProcessingListener = object : VastViewOverlayTrackingListener {
        override fun goTo() {
            Loggi.d("Click on POSTROLL advert")
            trackAdvertClick(AdType.POSTROLL)
            completionCallbacksListener.onPostRollPaused()
        }

        override fun onBuffering(isBuffered: Boolean) {
            adEventsListener.onBuffering(isBuffered)
        }

        override fun onClose() {
            Loggi.d( "Click on close POSTROLL advert")
            trackCreativeSkip(AdType.POSTROLL)
        }

        override fun onPlay() {
            Loggi.d("Click on play POSTROLL advert")
        }

        override fun onSkip() {
            Loggi.d("Click on skip POSTROLL advert")
            trackCreativeSkip(AdType.POSTROLL)
        }

        // durationSec is forwarded unchanged to adEventsListener.heartbeat; no unit conversion
        // happens here.
        override fun onTimeUpdate(durationSec: Int) {
            adEventsListener.heartbeat(durationSec)
        }
    }
}
