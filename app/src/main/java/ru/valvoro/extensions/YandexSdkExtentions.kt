/*
 * Turns the callback-based Yandex instream ad loader into a suspend function that returns the
 * loaded ad or throws.
 */
package ru.valvoro.extensions

import android.content.Context
import com.yandex.mobile.ads.instream.InstreamAd
import com.yandex.mobile.ads.instream.InstreamAdLoadListener
import com.yandex.mobile.ads.instream.InstreamAdLoader
import com.yandex.mobile.ads.instream.InstreamAdRequestConfiguration
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

internal suspend fun InstreamAdLoader.loadAd(
    context: Context,
    configuration: InstreamAdRequestConfiguration,
): InstreamAd {
    return suspendCoroutine { suspend ->
        setInstreamAdLoadListener(object : InstreamAdLoadListener {
            override fun onInstreamAdLoaded(instreamAd: InstreamAd) {
                suspend.resume(instreamAd)
            }

            override fun onInstreamAdFailedToLoad(message: String) {
                suspend.resumeWithException(Exception(message))
            }
        })
        loadInstreamAd(context, configuration)
    }
}
