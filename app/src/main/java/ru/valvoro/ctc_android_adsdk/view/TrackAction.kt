package ru.valvoro.ctc_android_adsdk.view

/**
 * An action run by the ad player on each time tick; process returns true while it keeps waiting.
 */
interface TrackAction {
    fun process(time: Double): Boolean
}
