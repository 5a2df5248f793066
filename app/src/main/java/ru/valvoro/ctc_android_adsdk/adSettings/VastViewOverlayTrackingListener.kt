package ru.valvoro.ctc_android_adsdk.adSettings

/**
 * What the viewer does with a playing VAST video, and its progress in whole seconds.
 */
interface VastViewOverlayTrackingListener {
    fun goTo()
    fun onBuffering(isBuffered: Boolean)
    fun onClose()
    fun onPlay()
    fun onSkip()
    fun onTimeUpdate(durationSec: Int)
}
