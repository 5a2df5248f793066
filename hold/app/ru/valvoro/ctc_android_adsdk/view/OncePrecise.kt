/*
 * Fires only when time falls within delta of targetTime. For example, target 10 with delta 0.5
 * fires between 9.5 and 10.5 inclusive.
 */
package ru.valvoro.ctc_android_adsdk.view

internal class OncePrecise(private val targetTime: Double, private val delta: Double, private val action: () -> Unit) : TrackAction {
    override fun process(time: Double): Boolean {
        return if (this.targetTime > time + delta || this.targetTime < time - delta) {
            true
        } else {
            this.action()
            false
        }
    }
}
