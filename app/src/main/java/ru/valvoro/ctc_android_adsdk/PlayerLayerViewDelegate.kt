/*
 * Callbacks through which a PlayerLayerView reports its playback. Each passes the reporting view
 * first, so one delegate object can tell apart several players it listens to.
 */
package ru.valvoro.ctc_android_adsdk

/**
 * Playback events of a [PlayerLayerView]; times are in seconds.
 */
interface PlayerLayerViewDelegate {
    fun playerIsPlaying(player: PlayerLayerView, playing: Boolean)
    fun playerStateDidChanged(player: PlayerLayerView, state: PlayerState)
    fun playerPlayTimeDidChange(player: PlayerLayerView, currentTime: Double, totalTime: Double)
    fun playerBitrateChanged(player: PlayerLayerView, oldBitrate: Double, newBitrate: Double)
    fun playerLoadedTimeDidChange(player: PlayerLayerView, loadedDuration: Double, totalDuration: Double)
}
