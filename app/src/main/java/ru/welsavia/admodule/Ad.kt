package ru.welsavia.admodule

import android.net.Uri
import ru.valvoro.ctc_android_adsdk.network.NetworkManagerImpl
import ru.valvoro.models.AdMediaFileType
import ru.valvoro.models.Creative
import ru.valvoro.models.TrackingEvent.EventType
import ru.valvoro.models.VAST
import ru.valvoro.models.VideoClick
import ru.valvoro.models.Ad as VastAd

/**
 * A linear video advert of the legacy ad module. Each reported event hits the VAST tracking URLs
 * of that event.
 */
class Ad private constructor(private val inline: VastAd.InLine, private val linear: Creative.Linear) {
    private val info = VideoAdInfo.create(inline.extensions, linear)

    fun getInfo(): Any = info

    fun adStarted() {
        hit(inline.impression)
        track(EventType.creativeView, EventType.start)
    }

    fun adResumed() = track(EventType.resume)

    fun adPaused() = track(EventType.pause)

    fun adCompleted() = track(EventType.complete)

    fun adPlayError() = hit(inline.errors)

    fun adSkipped() = track(EventType.skip)

    fun adClosed() = track(EventType.close, EventType.closeLinear)

    fun adMuted() = track(EventType.mute)

    fun adUnmuted() = track(EventType.unmute)

    fun adClickedThrough(isByUser: Boolean) {
        if (isByUser) {
            hit(linear.videoClicks.filter { it.type == VideoClick.ClickType.tracking }
                .mapNotNull { it.clickUrl?.toString() })
        }
    }

    fun adFirstQuartilePlayed() = track(EventType.firstQuartile)

    fun adMidpointPlayed() = track(EventType.midpoint)

    fun adThirdQuartilePlayed() = track(EventType.thirdQuartile)

    private fun track(vararg types: EventType) =
        hit(linear.trackingEvents.filter { it.type in types }.mapNotNull { it.trackUrl })

    private fun hit(urls: List<String>) = urls.forEach { NetworkManagerImpl.touch(Uri.parse(it), false) }

    override fun toString() = inline.toString()

    companion object {
        private const val MAX_WRAPPERS = 5

        /**
         * Loads the VAST document of the URL and returns its linear video adverts in order.
         * Wrappers are followed (at most five deep) and lend their tracking to the ad they lead
         * to; a wrapper that fails or leads nowhere has its error URLs hit and gives nothing.
         */
        suspend fun load(url: String): List<Ad> = loadVast(url, 0).flatMap { it.toAds() }

        private suspend fun loadVast(url: String, depth: Int): List<VastAd.InLine> {
            val vast = VAST.createFromXml(NetworkManagerImpl.getData(url, false))
            return (vast.pods.map { it.second } + vast.ads).flatMap { ad ->
                when (ad) {
                    is VastAd.InLine -> listOf(ad)
                    is VastAd.Wrapper -> {
                        val inlines = try {
                            if (depth + 1 >= MAX_WRAPPERS) emptyList() else loadVast(ad.referenceUri, depth + 1)
                        } catch (e: Exception) {
                            emptyList()
                        }
                        if (inlines.isEmpty()) ad.errors.forEach { NetworkManagerImpl.touch(Uri.parse(it), false) }
                        inlines.onEach { it += ad }
                    }
                }
            }
        }

        private fun VastAd.InLine.toAds() = creatives.filterIsInstance<Creative.Linear>()
            .filter { it.hasVideo }
            .map { Ad(this, it) }
    }
}
