package ru.valvoro.ctc_android_adsdk

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.valvoro.interfaces.AdView

private class AdViewerPlayDeferred(private val adView: AdViewer) : kotlin.jvm.functions.Function0<kotlinx.coroutines.Deferred<Unit?>> {
    override fun invoke(): kotlinx.coroutines.Deferred<Unit?> {
        return GlobalScope.async {
            // A null view from preparation ends with null, and nothing is played.
            val view: AdView = adView.prePlayDeferred.await() ?: return@async null
            view.play()
        }
    }
}
