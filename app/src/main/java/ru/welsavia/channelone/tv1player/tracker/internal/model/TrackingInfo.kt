/*
 * NOT_VALID_VALUE of -1 marks a heartbeat period as absent.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

data class TrackingInfo(
    val events: EventsInfo,
    val heartbeatPeriodSec: Long,
    val heartbeatTnsPeriodSec: Long
) {

    companion object {
        const val NOT_VALID_VALUE = -1L
    }
}
