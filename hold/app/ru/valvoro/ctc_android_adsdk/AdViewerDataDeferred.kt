package ru.valvoro.ctc_android_adsdk

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.valvoro.interfaces.AdContentProvider

private class AdViewerDataDeferred(private val adView: AdViewer) : kotlin.jvm.functions.Function0<kotlinx.coroutines.Deferred<Any?>> {
    override fun invoke(): kotlinx.coroutines.Deferred<Any?> {
        return GlobalScope.async {
            // A null provider from preprocessing ends with null, and getData is never called.
            val provider: AdContentProvider = adView.preprocessDeferred.await() ?: return@async null
            provider.getData()?.await()
        }
    }
}
