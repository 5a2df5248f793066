/*
 * Callbacks from an ad view: error, finish, and meta before and after playback.
 */
package ru.valvoro.ctc_android_adsdk.view

import ru.valvoro.interfaces.AdView
import ru.valvoro.interfaces.adstate.AdMeta

interface AdViewListener {
    fun onAdError(adView: AdView)
    fun onAdFinished(adView: AdView)
    fun onWillPlay(meta: AdMeta)
    fun onDidPlay(meta: AdMeta)
}
