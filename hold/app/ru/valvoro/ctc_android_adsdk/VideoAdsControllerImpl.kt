/*
 * Links a Player to ad rolls described by a JSON ad model. The controller listens to the player
 * and multicasts its own events, with the player as one of the receivers. initialize parses the
 * model, trying Siren first and then HSS, and turns mid- and content-roll points into time actions
 * driven by playerPlayed. Player lifecycle callbacks launch the pre-, pre-pause-, pause- and
 * post-rolls. Each roll becomes a RollAds that replaces and cancels the previous one, checks the
 * ads and, unless the result is NoBannerAdMeta, blocks the player behind a loading overlay while
 * ads play up to the limit.
 */
package ru.valvoro.ctc_android_adsdk

import android.graphics.Color
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import kotlin.random.Random
import kotlin.random.nextUInt
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import pro.horovodovodo4ka.kodable.core.types.kodablePath
import pro.horovodovodo4ka.kodable.core.utils.dekode
import ru.valvoro.core.MulticastDelegate
import ru.valvoro.core.getDelayed
import ru.valvoro.ctc_android_adsdk.adSettings.AdLoadingOverlay
import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings
import ru.valvoro.ctc_android_adsdk.adSettings.VastSettings
import ru.valvoro.ctc_android_adsdk.view.OncePrecise
import ru.valvoro.ctc_android_adsdk.view.TrackAction
import ru.valvoro.interfaces.AdControllerListener
import ru.valvoro.interfaces.Player
import ru.valvoro.interfaces.PlayerListener
import ru.valvoro.interfaces.adstate.AdMeta
import ru.valvoro.interfaces.adstate.NoBannerAdMeta
import ru.valvoro.interfaces.adstate.VastAdMeta
import ru.valvoro.models.BasicRollDescription
import ru.valvoro.models.DomainAdModel
import ru.valvoro.models.HssAdModelKodable
import ru.valvoro.models.RollType
import ru.valvoro.models.SirenAdModelKodable

internal class VideoAdsControllerImpl(private val player: Player, var adSettings: AdSettings) :
    PlayerListener, AdController {

    private val listeners = MulticastDelegate<AdControllerListener>()
    /**
     * Random per controller and appended as "pr" to every ad URL, while eid1 varies per roll.
     */
    private val prValue = Random.nextUInt()
    /**
     * Actions that return false from process are removed on each playerPlayed call.
     */
    private val timeTokens = mutableListOf<TrackAction>()
    private var adLoadingOverlay: AdLoadingOverlay? = null
    private var adRollViewContainer: FrameLayout? = null
    /**
     * Serialises showLoader and hideLoader so concurrent rolls cannot add two containers or remove
     * one mid-build.
     */
    private val loaderMutex = Mutex()

    init {
        // Player events reach this controller, and controller events reach the player through
        // listeners.
        this.player.listeners += this
        listeners += this.player
    }

    override fun playerPlayed(timeFromStart: Double) {
        timeTokens.process(timeFromStart)
    }

    override fun playerWillStartPlaying() {
        model?.let {
            // Only the preroll passes forceBlock true, which blocks content while the URLs are
            // still being checked; the other rolls block only after a banner is found.
            playBasicRoll(RollType.preroll, it.preRoll, true)
        }
    }

    override fun playerWillPause() {
        model?.let {
            playBasicRoll(RollType.prepauseroll, it.prePauseRoll, false)
        }
    }

    override fun playerWillContinue() {
        model?.let {
            playBasicRoll(RollType.pauseroll, it.pauseRoll, false)
        }
    }

    override fun playerDidEndPlaying() {
        model?.let {
            playBasicRoll(RollType.postroll, it.postRoll, false)
        }
    }

    override fun cancel() {
        rollAd?.cancel()
    }

    /**
     * Stays null until initialize finishes, so lifecycle callbacks before that do nothing.
     */
    private var model: DomainAdModel? = null

    /**
     * Accepts a String or ByteArray; a ByteArray is decoded with the platform default charset, and
     * any other type throws. Each call appends tokens to those already present.
     */
    override fun initialize(initData: Any, jsonPath: String?) {
        val adModel = when (initData) {
            is String -> getAdModel(initData, jsonPath)
            is ByteArray -> getAdModel(String(initData), jsonPath)
            else -> throw UnsupportedOperationException()
        }

        timeTokens.apply {
            addAll(adModel.midRoll.rollData.map { roll ->
                OncePrecise(roll.point, 1.0) {
                    playPointedRoll(
                        RollType.midroll,
                        roll.urls,
                        roll.promoUrl,
                        roll.limit ?: adModel.midRoll.limit
                    )
                }
            })
            addAll(adModel.contentRoll.rollData.map { roll ->
                OncePrecise(roll.point, 1.0) {
                    playPointedRoll(
                        RollType.contentroll,
                        roll.urls,
                        roll.promoUrl,
                        roll.limit ?: adModel.contentRoll.limit
                    )
                }
            })
        }
        // Points are listed mid-roll first, then content-roll, unsorted; mid [30, 60] with content
        // [45] gives [30, 60, 45].
        listeners {
            it.onAdControllerReady(
                this, adModel.midRoll.rollData.map { it.point }
                        + (adModel.contentRoll.rollData.map {it.point})
            )
        }
        // Assigned last so that lifecycle rolls become active only after the tokens and listeners
        // are set up.
        model = adModel
    }

    /**
     * Any Exception from the Siren decode triggers the HSS attempt; an HSS failure propagates out
     * of initialize.
     */
    private fun getAdModel(initData: String, jsonPath: String?) = try {
        SirenAdModelKodable.dekode(
            initData,
            jsonPath?.let { it.kodablePath() }
        ).toDomainModel()
    } catch (e: Exception) {
        HssAdModelKodable.dekode(
            initData,
            jsonPath?.let { it.kodablePath() }
        ).toDomainModel()
    }

    private fun playBasicRoll(
        rollType: RollType,
        rollDescription: BasicRollDescription,
        forceBlock: Boolean
    ) {
        // Returns at once; the roll runs on GlobalScope, outside any lifecycle.
        GlobalScope.launch {
            playRollType(
                rollDescription.rollData.urls,
                rollType,
                rollDescription.rollData.promoUrl,
                rollDescription.limit,
                forceBlock
            )
        }
    }

    private fun playPointedRoll(
        rollType: RollType,
        urls: List<String>,
        promoUrl: String?,
        limit: Int
    ) {
        GlobalScope.launch {
            playRollType(
                urls,
                rollType,
                promoUrl,
                limit,
                false
            )
        }
    }

    override fun refresh() {
        rollAd?.restoreState()
    }

    /**
     * Does nothing if a container already exists. The overlay comes from the VastSettings producer
     * when present, else from view_loading_v, and all view work runs on Main.
     */
    private suspend fun showLoader() {
        loaderMutex.withLock {
            if (adRollViewContainer != null)
                return
            // inlineView must return a ViewGroup or this cast throws.
            val container = adSettings.inlineView() as ViewGroup
            val context = container.context
            context?.let {
                adLoadingOverlay = (adSettings as? VastSettings)?.adLoadingOverlayProducer?.invoke()
                withContext(Dispatchers.Main) {
                    adRollViewContainer = FrameLayout(context).apply {
                        setBackgroundColor(Color.BLACK)
                    }
                    val overlay = adLoadingOverlay?.view
                        ?: LayoutInflater.from(context).inflate(
                            R.layout.view_loading_v,
                            container,
                            false
                        )
                    adRollViewContainer?.addView(overlay)
                    container.addView(adRollViewContainer)
                    adLoadingOverlay?.startLoadingAnimation()
                }
            }
        }
    }

    private suspend fun hideLoader() {
        loaderMutex.withLock {
            if (adRollViewContainer == null)
                return
            withContext(Dispatchers.Main) {
                (adRollViewContainer?.parent as? ViewGroup)?.removeView(adRollViewContainer)
                adLoadingOverlay?.endLoadingAnimation()
            }
            // Cleared so the next showLoader builds a fresh container.
            adRollViewContainer = null
        }
    }

    /**
     * With forceBlock the player stays blocked until the roll finishes, whether or not any ad
     * played, including when the check is cancelled, since playConcreteRollType then returns
     * normally.
     */
    private suspend fun playRollType(
        urls: List<String>,
        rollType: RollType,
        promoUrl: String?,
        limit: Int,
        forceBlock: Boolean
    ) {
        if (!rollHasContent(urls, promoUrl))
            return

        if (forceBlock) {
            player.canPlay = false
            showLoader()
        }

        playConcreteRollType(urls, rollType, promoUrl, limit)

        if (!forceBlock)
            return

        hideLoader()
        player.canPlay = true
    }

    /**
     * urls ["", " "] with no promo gives false; any non-blank promoUrl gives true even with no
     * URLs.
     */
    private fun rollHasContent(urls: List<String>, promoUrl: String?): Boolean {
        if (!promoUrl.isNullOrBlank())
            return true
        for (url in urls) {
            if (url.isNotBlank())
                return true
        }
        return false
    }

    private var rollAd: RollAds? = null

    private suspend fun playConcreteRollType(
        urls: List<String>,
        rollType: RollType,
        promoUrl: String?,
        limit: Int
    ) {
        val ads = RollAds(urls, rollType, promoUrl, limit, adSettings)
        // Cancelling the previous roll and installing the new one together means cancel and
        // refresh always act on the latest roll.
        synchronized(this) {
            rollAd?.cancel()
            rollAd = ads
        }
        // Cancellation here, from a newer roll or cancel(), ends this roll quietly.
        val meta = try {
            ads.check.await()
        } catch (e: CancellationException) {
            return
        }
        // The player is left untouched when no banner was found.
        if (meta is NoBannerAdMeta)
            return
        player.canPlay = false
        showLoader()
        ads.playAsync()?.join()
        hideLoader()
        player.canPlay = true
    }

    /**
     * Every member is lazy, so no network work starts until check or playAsync is first read.
     */
    inner class RollAds(
        private val urls: List<String>,
        private val rollType: RollType,
        private val promoUrl: String?,
        private val limit: Int,
        private val settings: AdSettings
    ) {
        private val eid1Value = Random.nextUInt()
        private var currentViewer: AdViewer? = null
        /**
         * Only non-empty URLs are kept, each tagged with eid1, pr and the custom query params. The
         * index counts filtered URLs, so ["", "a"] gives index 0 for "a".
         */
        private val viewers by lazy {
            urls.filter { it.isNotEmpty() }
                .map { url ->
                    Uri.parse(url)
                        .buildUpon()
                        .apply {
                            appendQueryParameter("eid1", eid1Value.toString())
                            appendQueryParameter("pr", prValue.toString())
                            settings.customQueryParams().forEach {
                                appendQueryParameter(it.key, it.value)
                            }
                        }
                        .build()
                        .toString()
                }
                .mapIndexed { index, url -> Triple(AdViewer(settings, url), index, url) }
                .getDelayed()
                .map {
                    settings.adLoadingCallback?.invoke(rollType, it.second, it.third)
                    it
                }
        }

        private val checkers by lazy {
            viewers.map { it.first.prepareAd() }
        }

        /**
         * Each entry starts an async job at once that prepares and plays its viewer and pairs the
         * meta with the play result; currentViewer is set to each viewer as its entry is produced.
         */
        private val players by lazy {
            viewers.map {
                val (current) = it
                currentViewer = it.first
                GlobalScope.async {
                    val adMetaDeferred = current.prepareAd()
                    val playAdDeferred = current.playAd()
                    adMetaDeferred.await() to playAdDeferred.await()
                }
            }
        }

        val check: Deferred<AdMeta> by lazy {
            // The predicate flags NoBannerAdMeta results.
            checkers.pipeAsync { it is NoBannerAdMeta }
        }

        private val playDeferred: Deferred<Unit?> by lazy {
            GlobalScope.async {
                val meta = check.await()
                // Exclusivity is decided once from the check result and governs both the stop rule
                // and the promo.
                val isExclusive = (meta as? VastAdMeta)?.isExclusive ?: false

                var exclusiveCount = 0

                // после эксклюзивного ролика или по достижении лимита дальше не играем
                players.pipeAsync {
                    if (it.first is NoBannerAdMeta) {
                        true
                    } else {
                        // With limit 2 and a non-exclusive roll, the first real ad gives count 1
                        // and true, and the second gives 2 and false. When exclusive, the first
                        // real ad already gives false.
                        exclusiveCount++
                        !((isExclusive && (exclusiveCount == 1)) || (exclusiveCount >= limit))
                    }
                }.await()

                // The promo plays only for an exclusive roll with a non-null promoUrl.
                promoUrl
                    .takeIf { isExclusive }
                    ?.let { AdViewer(settings, it).playAd() }
                    ?.await()
            }
        }

        /**
         * Stops the check, the viewer currently known and the playback job.
         */
        fun cancel() {
            check.cancel()
            currentViewer?.cancel()
            playDeferred.cancel()
        }

        /**
         * Запускает воспроизведение
         */
        fun playAsync(): Deferred<Unit?>? = playDeferred

        /**
         * Если нужно возобновить воспроизведение после паузы
         * Если свойства viewer нет, возвращает null
         */
        fun restoreState(): Unit? = currentViewer?.restoreAd()
    }
}

fun AdController.Companion.defaultAdController(
    player: Player,
    adSettings: AdSettings,
): AdController {
    return VideoAdsControllerImpl(
        player,
        adSettings
    )
}

/**
 * retainAll drops each action whose process call returns false.
 */
private fun MutableList<TrackAction>.process(time: Double) {
    retainAll {
        it.process(time)
    }
}
