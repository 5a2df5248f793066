package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

/**
 * An ad break of the broadcast: start, duration and end in seconds of stream time.
 */
data class AdInjection(
    @SerializedName("start") val adInjectionStartTimestamp: Double,
    @SerializedName("duration") val adInjectionDuration: Double,
    @SerializedName("end") val adInjectionEndTimestamp: Double
) {
    /**
     * True while the break is on at the given stream time.
     */
    fun isValid(nowSec: Double) = nowSec >= adInjectionStartTimestamp && nowSec < adInjectionEndTimestamp
}
