/*
 * Carries restrictions API addresses, a replacement URL and a refresh period.
 */
package ru.welsavia.channelone.tv1player.api.model

data class RestrictionsApiInfo(
    val restrictionsApiUrl: String,
    val restrictionsApiUrls: List<String>,
    val restrictionsReplacementUrl: String,
    val restrictionsRefreshPeriod: Long,
) {
    /**
     * True when either the single URL or the URL list is non-empty, so one source is enough.
     */
    fun isValid() = restrictionsApiUrl.isNotEmpty() || restrictionsApiUrls.isNotEmpty()
}
