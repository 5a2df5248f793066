package ru.valvoro.ctc_android_adsdk

import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings
import ru.valvoro.ctc_android_adsdk.view.TrackAction
import ru.valvoro.interfaces.Player

fun AdController.Companion.defaultAdController(
    player: Player,
    adSettings: AdSettings,
): AdController {
    return VideoAdsControllerImpl(
        player,
        adSettings
    )
}

/**
 * Keeps only actions whose process returns true for this time.
 */
private fun MutableList<TrackAction>.process(time: Double) {
    retainAll {
        it.process(time)
    }
}
