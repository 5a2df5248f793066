/*
 * Waits until playback time reaches targetTime, then runs action and returns false; true means
 * keep waiting.
 */
package ru.valvoro.ctc_android_adsdk.view

internal class Once(private val targetTime: Double, private val action: () -> Unit) : TrackAction {
    override fun process(time: Double): Boolean {
        return if (time < this.targetTime) {
            true
        } else {
            this.action()
            false
        }
    }
}
