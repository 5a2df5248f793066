/*
 * Runs advert slots through the legacy ad module on top of the base player. The prepare methods
 * keep only AdObject.Modern entries per slot type. playSlot resolves their ad server URLs, loads
 * the adverts off the main thread and chains them through playNext, one AdVideoPanelPresenter at a
 * time over the shared main video player, until the list or the slot's time budget runs out.
 * finishSlot then sends the completion callbacks and restores the main video. Slot state lives in
 * currentAdType, loadingJob and currentAdPresenter.
 */
package ru.welsavia.channelone.tv1player.player

import com.google.android.exoplayer2.ui.PlayerView
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.welsavia.admodule.Ad
import ru.welsavia.admodule.AdCloseEnum
import ru.welsavia.channelone.tv1player.ValvoroSDK
import ru.welsavia.channelone.tv1player.api.model.AdObject
import ru.welsavia.channelone.tv1player.entities.Quality
import ru.welsavia.channelone.tv1player.player.model.AdType
import ru.welsavia.channelone.tv1player.url.Mustache
import ru.welsavia.channelone.tv1player.util.Loggi

/**
 * Player that shows ads through the legacy ad module: the adverts of a slot are loaded from the
 * slot's ad server URLs and play one after another in the main video player, under the ad
 * controls; after the slot the main video is shown again. Yandex ad objects are for the modern
 * engine and are left out here.
 */
internal class LegacyValvoroTVPlayer(
    adVideoPanel: AdVideoPanel,
    videoPanel: VideoPanel,
    userAgent: String,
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
     * Hold only AdObject.Modern entries, which lets playSlot cast every element without a check.
     */
    private var preRolls: List<AdObject> = emptyList()
    private var postRolls: List<AdObject> = emptyList()
    private var midRolls: List<AdObject> = emptyList()
    private var pauseRolls: List<AdObject> = emptyList()

    /**
     * The coroutine loading the current slot's adverts; cancelled whenever the slot is cleared.
     */
    private var loadingJob: Job? = null
    /**
     * The presenter of the advert on screen, or null while loading or between slots; next()
     * compares against it to tell whether a callback still belongs to the live advert.
     */
    private var currentAdPresenter: AdVideoPanelPresenter? = null

    override fun preparePreRolls(preRollObject: List<AdObject>, postRollObject: List<AdObject>): Boolean {
        preRolls = preRollObject.filterIsInstance<AdObject.Modern>()
        preparePostRolls(postRollObject)
        // True tells the caller there is at least one pre-roll to play; post-rolls are stored in
        // the same call either way.
        return preRolls.isNotEmpty()
    }

    override fun preparePostRolls(postRollObject: List<AdObject>) {
        postRolls = postRollObject.filterIsInstance<AdObject.Modern>()
    }

    override fun prepareMidRolls(midRollObject: List<AdObject>) {
        midRolls = midRollObject.filterIsInstance<AdObject.Modern>()
    }

    override fun preparePauseRolls(pauseRollObject: List<AdObject>) {
        pauseRolls = pauseRollObject.filterIsInstance<AdObject.Modern>()
    }

    override fun tryShowPreRollSlot() {
        playSlot(AdType.PREROLL, preRolls, Double.MAX_VALUE)
    }

    /**
     * Mid-rolls are only inserted while the main video plays; the adverts play while the insert
     * still has time left.
     */
    override fun tryShowMidRollSlot(midRollInsertDurationInMs: Double) {
        if (state != VideoPlayer.State.STARTED) {
            Loggi.d("Player status is not STARTED. Skip midroll ad block.")
            return
        }
        // Mid-roll and pause-roll lists are reread from the data source on each attempt, while
        // pre- and post-rolls keep what preparePreRolls stored.
        prepareMidRolls(playerDataSource.midRollUrls)
        playSlot(AdType.MIDROLL, midRolls, midRollInsertDurationInMs)
    }

    override fun tryShowPauseRollSlot() {
        preparePauseRolls(playerDataSource.pauseRollUrls)
        playSlot(AdType.PAUSEROLL, pauseRolls, Double.MAX_VALUE)
    }

    override fun tryShowPostRollSlot() {
        playSlot(AdType.POSTROLL, postRolls, Double.MAX_VALUE)
    }

    private fun playSlot(type: AdType, adObjects: List<AdObject>, budgetMs: Double) {
        // An empty list or picture-in-picture skips the slot but still goes through finishSlot, so
        // slot tracking and, after pre-rolls, the mid-roll timer still run.
        if (adObjects.isEmpty() || isInPictureInPicture) {
            finishSlot(type, false)
            return
        }
        currentAdType = type
        // One random value is shared by every URL of the slot.
        val cacheBuster = Mustache.randomU32Int.toString()
        val urls = adObjects.map { (it as AdObject.Modern).adServerUrl }
            .map { adMustacheResolver?.prepareUrl(it, cacheBuster) ?: it }
        // Runs on the main thread so the adverts start on it; only Ad.load moves to the IO
        // dispatcher, one URL after another in list order.
        loadingJob = GlobalScope.launch(Dispatchers.Main) {
            val ads = urls.flatMap { url ->
                trackCreativeRequest(type)
                try {
                    withContext(Dispatchers.IO) { Ad.load(url) }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Loggi.w("$type ads of $url could not be loaded", e)
                    trackCreativeError(type, e)
                    // A failed URL adds no adverts and the others still play; if all fail,
                    // playNext finishes the slot as not played.
                    emptyList()
                }
            }
            // The player may be released while loading; then no advert is started.
            if (isPlayerReleased) return@launch
            playNext(type, ads.iterator(), budgetMs, false)
        }
    }

    private fun playNext(type: AdType, ads: Iterator<Ad>, budgetMs: Double, played: Boolean) {
        // The budget is only checked before an advert starts, so the last one may run past it.
        // Example: a 30000 ms mid-roll budget with adverts of 20000 and 15000 ms plays both (10000
        // left after the first), then stops at -5000.
        if (!ads.hasNext() || budgetMs <= 0 || isInPictureInPicture) {
            finishSlot(type, played)
            return
        }
        // Only the first advert of a slot starts the slot's tracking.
        if (!played) startSlot(type)
        val ad = ads.next()
        val presenter = AdVideoPanelPresenter(ValvoroSDK.getInstance(), mAdVideoPanel, mVideoPlayer)
        currentAdPresenter = presenter
        var adDurationMs = 0
        // Runs at most once per presenter: the first skip, completion, error or closing click
        // clears currentAdPresenter, so later callbacks of this presenter, or any arriving after
        // clearCurrentAd, are ignored.
        val next = {
            if (currentAdPresenter === presenter) {
                currentAdPresenter = null
                // Subtracts the duration last reported by updateTime, or 0 if the advert ended
                // before reporting any.
                playNext(type, ads, budgetMs - adDurationMs, true)
            }
        }
        mVideoPanel.hide()
        presenter.start(ValvoroSDK.getInstance(), ad, null, object : AdVideoPanelPresenter.AdCallbacksListener {
            override fun onClickThrough(linkUrl: String, closeAct: AdCloseEnum) {
                trackAdvertClick(type)
                completionCallbacksListener.onClickThrough(linkUrl)
                // A closing click ends this advert and moves on; any other click-through only
                // pauses it.
                if (closeAct == AdCloseEnum.CLOSE) {
                    presenter.stop()
                    next()
                } else {
                    presenter.pause()
                }
            }

            override fun onSkipClicked() {
                trackCreativeSkip(type)
                next()
            }

            override fun onCompletion() {
                trackCreativeEnd(type)
                next()
            }

            override fun onError(e: Exception) {
                trackCreativeError(type, e)
                next()
            }

            override fun updateTime(time: Int, duration: Int) {
                // The advert's full duration, later taken off the budget; the elapsed time goes
                // out as whole heartbeat seconds, so 12500 gives 12.
                adDurationMs = duration
                adEventsListener.heartbeat(time / 1000)
            }

            override fun updateMuteState(isMuted: Boolean) = mVideoPlayer.setVolumeEnabled(!isMuted)
            override fun onMute(isMuted: Boolean) = completionCallbacksListener.onMute(isMuted)
            override fun onPlayClick() = mVideoPlayer.start()
            override fun onPauseClick() {}
            override fun onStopClick() {}
            override fun onNextClick() {}
            override fun onPreviousClick() {}
            override fun onSeek(time: Int) {}
            override fun onQualityClick() {}
            override fun showQualityControl(qualityList: List<Quality>) {}
            override fun updateSkipTime(hours: Int, minutes: Int) {}
            override fun updateBufferingInfo(buffering: Int) {}
            override fun onInitBufferingStart() = adEventsListener.onBuffering(true)
            override fun onInitBufferingEnd() = adEventsListener.onBuffering(false)
            override fun onStart() = trackCreativeStart(type)
            override fun onPauseAfterStart() {}
            override fun onTimeLineChanged(timestamp: Long) {}
        })
        // Set after the advert source is prepared, which puts the player into PREPARING.
        mVideoPlayer.setState(VideoPlayer.State.ADVERT)
        when (type) {
            AdType.PREROLL -> completionCallbacksListener.onPreRollStarted(ad.toString())
            AdType.MIDROLL -> completionCallbacksListener.onMidRollStarted(ad.toString())
            AdType.PAUSEROLL -> completionCallbacksListener.onPauseRollStarted(ad.toString())
            AdType.POSTROLL -> completionCallbacksListener.onPostRollStarted(ad.toString())
        }
    }

    /**
     * The main video stops counting as watched while a slot plays; heartbeats go on during
     * adverts only when the data source asks for the TNS one.
     */
    private fun startSlot(type: AdType) {
        // For pre-rolls only the first-play-or-ad tracking runs; other slots track the end of main
        // content and stop its heartbeat.
        if (type == AdType.PREROLL) {
            trackFirstPlayOrAdIfNeed()
        } else {
            ifNeedTrackMainContentEnd()
            stopHeartbeat()
        }
        if (playerDataSource.isEnableTnsHeartbeatDuringAds) startHeartbeatTns() else stopHeartbeatTns()
    }

    /**
     * After a slot that played, the main video is shown again (after a post-roll the content
     * stays completed); after pre-rolls mid-rolls wait their timeout again.
     */
    private fun finishSlot(type: AdType, played: Boolean) {
        // Cleared first so callbacks of the finished presenter are ignored and no loading
        // continues.
        clearCurrentAd()
        // Tracked even when nothing played.
        trackAdSlotComplete(type)
        if (played) {
            mAdVideoPanel.gone()
            when (type) {
                AdType.PREROLL -> completionCallbacksListener.onPreRollCompleted()
                AdType.MIDROLL -> completionCallbacksListener.onMidRollCompleted()
                AdType.PAUSEROLL -> completionCallbacksListener.onPauseRollCompleted()
                AdType.POSTROLL -> completionCallbacksListener.onPostRollCompleted()
            }
            if (type == AdType.POSTROLL) {
                mVideoPlayer.setState(VideoPlayer.State.PLAYBACK_COMPLETED)
            } else {
                if (type != AdType.PREROLL) startHeartbeats()
                // The first argument is true for mid- and pause-rolls, and for a pre-roll only
                // when isAutoPlaybackMainVideo is set.
                showMainVideo(type != AdType.PREROLL || playerDataSource.isAutoPlaybackMainVideo, false)
            }
        } else if (type == AdType.PAUSEROLL) {
            // A pause-roll that played nothing still calls showMainVideo with true; other unplayed
            // slots leave the main video as it is.
            showMainVideo(true, false)
        }
        if (type == AdType.PREROLL) setupMidRollTimeoutTimer()
    }

    override fun stopAdIfNeed() {
        val type = currentAdType ?: return
        // A slot still loading has no presenter, so it finishes as not played.
        val played = currentAdPresenter != null
        currentAdPresenter?.stop()
        finishSlot(type, played)
    }

    override fun releaseAdManagers() {
        // Stops and clears without finishSlot, so no completion callbacks or slot tracking are
        // sent.
        currentAdPresenter?.stop()
        clearCurrentAd()
    }

    override fun clearCurrentAd() {
        loadingJob?.cancel()
        loadingJob = null
        currentAdPresenter = null
        currentAdType = null
    }
}
