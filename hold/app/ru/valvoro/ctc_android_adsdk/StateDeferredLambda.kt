package ru.valvoro.ctc_android_adsdk

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.valvoro.interfaces.AdContentProvider
import ru.valvoro.interfaces.adstate.AdMeta
import ru.valvoro.interfaces.adstate.NoBannerMeta

internal class StateDeferredLambda(private val viewer: AdViewer) : () -> Deferred<AdMeta> {
    override fun invoke(): Deferred<AdMeta> = GlobalScope.async(Dispatchers.Main) {
        // Meta is requested only after the view is ready. A null provider or meta falls back to
        // NoBannerMeta.
        viewer.viewDeferred.await()
        val contentProvider = viewer.preprocessDeferred.await() as AdContentProvider?
        contentProvider?.getMeta()?.await() ?: NoBannerMeta
    }
}
