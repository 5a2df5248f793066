package ru.valvoro.ctc_android_adsdk

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

/**
 * The default condition accepts every value; GlobalScope means cancelling the caller doesn't
 * cancel this.
 */
fun <U, T: Collection<Deferred<U>>> pipeAsync(collection: T, condition: (U) -> Boolean = { true }): Deferred<U?> =
    GlobalScope.async {
        val iterator = collection.iterator()
        return@async single(iterator, condition)
    }
