/*
 * Start and end times of a program. emptyPeriod uses zero for both when either time is missing.
 */
package ru.welsavia.channelone.tv1player.epg.model

data class Period(
    val startTime: Long,
    val endTime: Long
) {
    companion object {
        fun emptyPeriod(): Period = Period(0, 0)
    }
}
