package ru.valvoro.interfaces.adstate

import kotlinx.coroutines.Deferred

/**
 * Meta of an answer that holds no ad.
 */
interface NoBannerAdMeta : AdMeta {
    val dataPromise: Deferred<Unit>
    val metaPromise: Deferred<AdMeta>
}
