/*
 * Awaits deferreds in order and returns the first result failing condition; otherwise the last
 * passing result before a null or the end.
 */
package ru.valvoro.ctc_android_adsdk

import kotlinx.coroutines.Deferred

tailrec suspend fun <U> Iterator<Deferred<U?>>.single(condition: (U?) -> Boolean): U? {
    if (hasNext()) {
        val result = next()?.await() ?: return null

        if (!condition.invoke(result)) return result else return single(condition) ?: result
    }
    return null
}
