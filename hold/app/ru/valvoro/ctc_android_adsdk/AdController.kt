/*
 * Contract for an ad controller that also listens to player events.
 */
package ru.valvoro.ctc_android_adsdk

import ru.valvoro.interfaces.PlayerListener

interface AdController: PlayerListener{
    companion object
    fun cancel()
    fun initialize(initData: Any, jsonPath: String? = null)

    fun refresh()
}
