package ru.valvoro.ctc_android_adsdk.view

import ru.valvoro.ctc_android_adsdk.adSettings.VastViewGoToContext

/**
 * What the viewer can do with a playing ad.
 */
interface UserPlayerActions {
    var isActive: Boolean
    fun resume()
    fun pause()
    fun goto(goTocontext: VastViewGoToContext)
    fun close()
    fun skip()
    fun reset()
}
