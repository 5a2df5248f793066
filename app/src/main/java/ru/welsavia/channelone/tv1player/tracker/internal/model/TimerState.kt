/*
 * States the statistics timers count time in.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

enum class TimerState {
    CREATED,
    PREPARING,
    INIT,
    BUFFERING,
    AD,
    PAUSED,
    MAIN_CONTENT,
    BLACKOUT,
    NULL
}
