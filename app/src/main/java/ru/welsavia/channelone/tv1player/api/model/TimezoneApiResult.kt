package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

/**
 * The viewer's time zone as the time zone API tells it.
 */
data class TimezoneApiResult(
    @SerializedName("result") val result: TimezoneResult?
)

data class TimezoneResult(
    @SerializedName("timezone") val timezone: String?
)
