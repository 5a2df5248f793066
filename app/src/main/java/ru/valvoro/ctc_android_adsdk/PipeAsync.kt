/*
 * Turns a collection of deferred values into one deferred, run in GlobalScope, that picks its
 * result through the collection's iterator.
 */
package ru.valvoro.ctc_android_adsdk

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

/**
 * The default condition accepts every value, null included.
 */
fun <U, T: Collection<Deferred<U?>>> T.pipeAsync(condition: (U?) -> Boolean = { true }): Deferred<U?> =
    GlobalScope.async {
        val iterator = this@pipeAsync.iterator()
        return@async iterator.single(condition)
    }
