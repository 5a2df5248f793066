package ru.valvoro.ctc_android_adsdk.view

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.valvoro.ctc_android_adsdk.pipeAsync
import ru.valvoro.interfaces.adstate.AdMeta
import ru.valvoro.interfaces.adstate.NoBannerMeta

internal class VASTHolderViewMetaPromise2(private val holder: VASTHolderView): () -> Deferred<AdMeta> {
    override fun invoke() = GlobalScope.async {
        // A null result from the pipe falls back to NoBannerMeta, so callers always get an AdMeta.
        holder.vastMetas.pipeAsync { it is NoBannerMeta }.await() ?: NoBannerMeta
    }
}
