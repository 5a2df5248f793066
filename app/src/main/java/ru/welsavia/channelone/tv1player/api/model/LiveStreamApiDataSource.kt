/*
 * Holds endpoint settings for a live stream: the API, ad and HLS endpoints each come as one URL
 * plus a list, and only the format, proxy URLs and injection schedule URL may be null.
 */
package ru.welsavia.channelone.tv1player.api.model

data class LiveStreamApiDataSource(
    val apiUrl: String,
    val apiUrls: List<String>,
    val apiAdUrl: String,
    val apiAdUrls: List<String>,
    val apiHlsUrl: String,
    val apiHlsUrls: List<String>,
    val apiFormat: ApiFormat?,
    val proxyTypeUrls: List<String>?,
    val epgUrl: String,
    val adInjectionsScheduleUrl: String?,
    val adRestrictionsApiUrl: String
)
