package ru.valvoro.ctc_android_adsdk.adSettings

/**
 * Taps on the overlay's controls.
 */
interface VastViewOverlayListener {
    fun onSkip()
    fun onClose()
    fun onGoto(context: VastViewGoToContext)
    fun onPlay()
}
