package ru.valvoro.interfaces.adstate

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

/**
 * Stands for the no-banner case: both promises are GlobalScope jobs that finish at once, and the
 * meta promise yields this object.
 */
object NoBannerMeta : NoBannerAdMeta {
    override val dataPromise: Deferred<Unit> = GlobalScope.async {}

    override val metaPromise: Deferred<NoBannerMeta> = GlobalScope.async { this@NoBannerMeta }
}
