package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

/**
 * The restriction windows of the stream and the server time, in seconds.
 */
data class RestrictionsResult(
    @SerializedName("current_ts") val currentTs: Double,
    @SerializedName("restrictions") val restrictionApiModels: List<RestrictionApiModel?>?
)
