package ru.valvoro.interfaces

import ru.valvoro.core.MulticastDelegate
import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings
import ru.valvoro.ctc_android_adsdk.view.AdViewListener
import ru.valvoro.interfaces.adstate.AdMeta

/**
 * A view that shows one kind of ad: prepared with its data, then played until the ad ends.
 */
interface AdView {
    val multicast: MulticastDelegate<AdViewListener>

    fun prepare(data: Any?, adSettings: AdSettings)

    suspend fun play()

    suspend fun getMeta(): AdMeta

    fun release()
}
