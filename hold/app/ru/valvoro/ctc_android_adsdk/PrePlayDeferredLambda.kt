package ru.valvoro.ctc_android_adsdk

import android.view.View
import android.view.ViewGroup
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import ru.valvoro.interfaces.AdView
import ru.valvoro.interfaces.adstate.NoBannerMeta

internal class PrePlayDeferredLambda(private val viewer: AdViewer) : () -> Deferred<AdView?> {
    override fun invoke(): Deferred<AdView?> = GlobalScope.async {
        val meta = viewer.stateDeferred.await()
        val view = viewer.viewDeferred.await()

        // Both awaits finish first, so a NoBannerMeta result still waits for the view but returns
        // null without attaching it.
        if (meta is NoBannerMeta) return@async null
        (viewer.adSettings.inlineView() as ViewGroup).let { parent ->
            withContext(Dispatchers.Main) {
                // View hierarchy changes must run on the main thread.
                parent.addView(view as View)
            }
        }
        view
    }
}
