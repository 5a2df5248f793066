package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

/**
 * The ad server URLs of each slot.
 */
data class AdList(
    @SerializedName("preroll") val preRollUrl: List<String>?,
    @SerializedName("midroll") val midRollUrl: List<String>?,
    @SerializedName("pauseroll") val pauseRollUrl: List<String>?
)
