package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

/**
 * Statistics settings of the remote config: the URL templates of each event and the heartbeat
 * periods in seconds.
 */
data class Tracking(
    @SerializedName("events")
    val events: Events?,
    @SerializedName("heartbeat_period_sec")
    val heartbeatPeriodSec: Int,
    @SerializedName("heartbeat_tns_period_sec")
    val heartbeatTnsPeriodSec: Int
)
