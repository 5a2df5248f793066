package ru.valvoro.ctc_android_adsdk.view

/**
 * Runs its action on every tick and never stops waiting.
 */
internal class Any(private val action: (Double) -> Unit) : TrackAction {
    override fun process(time: Double): Boolean {
        action(time)
        return true
    }
}
