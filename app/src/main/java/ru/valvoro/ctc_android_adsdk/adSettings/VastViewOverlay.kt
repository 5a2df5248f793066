package ru.valvoro.ctc_android_adsdk.adSettings

import android.view.View

/**
 * The controls shown over a VAST video: skip, close, link, play, title and countdown.
 */
interface VastViewOverlay {
    val view: View
    fun setActionListener(listener: VastViewOverlayListener?)
    fun isLoading(isLoading: Boolean)
    fun canGoto(flag: Boolean)
    fun canSkip(canSkip: Boolean)
    fun canClose(canClose: Boolean)
    fun isInteractive(isInteractive: Boolean)
    fun isPlaying(isPlaying: Boolean)
    fun adTitleText(titleText: String?)
    fun adLinkText(linkText: String?)
    fun updateCounter(current: Double, total: Double)
}
