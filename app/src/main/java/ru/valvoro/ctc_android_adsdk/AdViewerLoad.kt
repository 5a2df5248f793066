/*
 * Requests an instream ad for a page within a five-second limit, groups the returned breaks by
 * break id, and builds a VAST content provider from the first group. A timeout, a failed load or
 * any exception while grouping makes the result null.
 */
package ru.valvoro.ctc_android_adsdk

import com.yandex.mobile.ads.instream.InstreamAdLoader
import com.yandex.mobile.ads.instream.InstreamAdRequestConfiguration
import com.yandex.mobile.ads.instream.model.b
import com.yandex.mobile.ads.video.models.vmap.AdBreak
import kotlinx.coroutines.withTimeoutOrNull
import ru.valvoro.ctc_android_adsdk.adcontentproviders.YandexVASTContentProvider
import ru.valvoro.extensions.loadAd
import ru.valvoro.models.YandexAd

/**
 * Returns null when 5000 ms elapse, when loading throws, or when no break passes the filter, since
 * firstOrNull then yields null.
 */
internal suspend fun AdViewer.preprocessPage(
    pageId: String,
    params: Map<String, String>,
    categoryId: String?,
    adBreakTypesFilter: List<String>
) = withTimeoutOrNull(5000) {
    val builder = InstreamAdRequestConfiguration.Builder(pageId)
        .setParameters(params)
    categoryId?.let {
        builder.setCategoryId(categoryId)
    }
    val configuration = builder.build()

    val adLoader = InstreamAdLoader(context)
    val data = arrayListOf<AdData>()
    val instreamAd = try {
        adLoader.loadAd(context, configuration)
    } catch (e: java.lang.Exception) {
        e.printStackTrace()
        // This leaves only the timeout block, so the caller still receives null.
        return@withTimeoutOrNull null
    }
    try {
        // Group the video ads by break id; only the first break is played
        for (adBreak in instreamAd.adBreaks) {
            // A break of another type throws here and is caught below, discarding every group.
            val model = adBreak as b
            val mediaFile = model.a().c()
            val videoAd = model.a().b()
            val mediaFileDuration = model.c()
            // An empty filter keeps every break; with filter ["x"], only breaks whose id is "x"
            // pass.
            if (adBreakTypesFilter.isNotEmpty() && !adBreakTypesFilter.contains(mediaFileDuration.breakId)) {
                continue
            }
            // A matching group receives the ad, otherwise a new group is appended, so groups keep
            // first-seen order.
            data.firstOrNull { it.adBreak.breakId == mediaFileDuration.breakId }?.let {
                it.listVideoAds.add(YandexAd(videoAd, mediaFile))
            } ?: run {
                val list = arrayListOf(YandexAd(videoAd, mediaFile))
                data.add(AdData(mediaFileDuration, list))
            }
        }
        data.firstOrNull()?.let {
            YandexVASTContentProvider.Companion.create(it.listVideoAds, context)
        }
    } catch (e: java.lang.Exception) {
        e.printStackTrace()
        null
    }
}

private data class AdData(val adBreak: AdBreak, val listVideoAds: ArrayList<YandexAd>)
