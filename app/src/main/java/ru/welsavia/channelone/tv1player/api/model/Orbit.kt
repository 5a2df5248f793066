/*
 * Groups a title, a list of time zones, and the restrictions, ad-injection, EPG and stream API
 * URLs.
 */
package ru.welsavia.channelone.tv1player.api.model

data class Orbit(
    val restrictionsApiUrl: String,
    val timezones: List<String>,
    val adInjectionsUrl: String,
    val epgApiUrl: String,
    val streamsApiUrl: String,
    val title: String,
)
