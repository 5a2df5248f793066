package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

/**
 * An orbit of the remote config: the time zones it serves and its own API URLs.
 */
data class OrbitApiModel(
    @SerializedName("streams_api_url") val streamsApiUrl: String?,
    @SerializedName("restrictions_api_url") val restrictionsApiUrl: String?,
    @SerializedName("epg_api_url") val epgApiUrl: String?,
    @SerializedName("ad_injections_url") val adInjectionsUrl: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("timezones") val timezones: List<String?>?
)
