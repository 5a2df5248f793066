package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

/**
 * The stream list: per-item URLs (channel_one layout) or per-format URL lists (ctc layout), the
 * viewer's geo and country, and the stream clock deltas in seconds.
 */
data class LiveStreamList(
    @SerializedName("items") val items: Array<LiveStreamItem?>?,
    @SerializedName("hls") val hls: List<String?>?,
    @SerializedName("mpd") val mpd: List<String?>?,
    @SerializedName("mpdp") val mpdp: List<String?>?,
    @SerializedName("geo") val geo: String?,
    @SerializedName("country") val country: String?,
    @SerializedName("hls_timestamp_delta") val hlsTimeStampDelta: Double?,
    @SerializedName("dash_timestamp_delta") val dashTimeStampDelta: Double?,
    @SerializedName("client_timezone_delta") val clientTimezoneDelta: Double?
)

data class LiveStreamItem(
    @SerializedName("hls") val hls: String?,
    @SerializedName("mpd") val mpd: String?,
    @SerializedName("mpdp") val mpdp: String?
)
