package ru.valvoro.ctc_android_adsdk.adcontentproviders

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import ru.valvoro.interfaces.AdContentProvider
import ru.valvoro.interfaces.adstate.AdMeta
import ru.valvoro.interfaces.adstate.NoBannerMeta

/**
 * The provider of an answer without an ad: no view, no data.
 */
object NoBannerContentProvider : AdContentProvider<NoBannerView?> {
    override fun adView(): NoBannerView? = null

    override suspend fun getMeta(): Deferred<AdMeta> = CompletableDeferred(NoBannerMeta)

    override suspend fun getData(): Deferred<Any> = CompletableDeferred(Unit)
}
