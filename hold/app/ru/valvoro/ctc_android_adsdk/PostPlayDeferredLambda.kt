package ru.valvoro.ctc_android_adsdk

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

internal class PostPlayDeferredLambda(private val viewer: AdViewer) : () -> Deferred<Unit> {
    override fun invoke(): Deferred<Unit> = GlobalScope.async {
        try {
            viewer.playDeferred.await()
        } catch (e: Exception) {
            // A failed or cancelled play step is swallowed, so the view is still removed in
            // finally.
            Unit
        } finally {
            withContext(Dispatchers.Main) {
                viewer.removeView()
            }
        }
    }
}
