package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

/**
 * The HLS session token appended to the stream URLs.
 */
data class LiveStreamSession(
    @SerializedName("session") val session: String?
)
