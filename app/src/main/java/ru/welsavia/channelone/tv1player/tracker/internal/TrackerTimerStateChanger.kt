package ru.welsavia.channelone.tv1player.tracker.internal

/**
 * Moves the statistics timers between the player's states.
 */
interface TrackerTimerStateChanger {
    fun onBuffering(isBuffering: Boolean)
    fun onAdStarted()
    fun onPaused()
    fun onMainContentStarted()
    fun onBlackoutStarted()
    fun onPreparing()
    fun onClear()
    fun onGoToBackground()
    fun onResume()
    fun release()
}
