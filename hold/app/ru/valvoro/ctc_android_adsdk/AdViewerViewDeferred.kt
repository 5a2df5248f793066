package ru.valvoro.ctc_android_adsdk

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

import ru.valvoro.interfaces.AdContentProvider
import ru.valvoro.interfaces.AdView

// Waits for the ad data and the content provider, then prepares the provider's view on the main thread.
internal class AdViewerViewDeferred(private val viewer: AdViewer): () -> Deferred<AdView?> {
    override fun invoke(): Deferred<AdView?> = GlobalScope.async {
        val data = viewer.dataDeferred.await()
        // A non-AdContentProvider result throws ClassCastException, failing this Deferred; null
        // yields a null view.
        val provider = viewer.preprocessDeferred.await() as AdContentProvider?
        val view = provider?.adView()
        // Android views must be touched only on the main thread.
        withContext(Dispatchers.Main) {
            view?.prepare(data, viewer.adSettings)
        }
        return@async view
    }
}
