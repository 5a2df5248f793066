package ru.valvoro.interfaces

import kotlinx.coroutines.Deferred
import ru.valvoro.interfaces.adstate.AdMeta

/**
 * Supplies the view that shows an ad, the ad's data and its meta.
 */
interface AdContentProvider<T : AdView?> {
    fun adView(): T

    suspend fun getMeta(): Deferred<AdMeta>

    suspend fun getData(): Deferred<Any>
}
