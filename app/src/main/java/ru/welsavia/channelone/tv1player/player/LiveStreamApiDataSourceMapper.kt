/*
 * Builds a LiveStreamApiDataSource either entirely from a PlayerConfiguration or from an Orbit
 * combined with that configuration. Both paths take the ad, HLS session, format and proxy settings
 * from the configuration, and both turn nullable strings and lists into empty ones with orEmpty.
 * The Orbit path instead takes the streams, EPG, ad injection schedule and restrictions URLs from
 * the orbit.
 */
package ru.welsavia.channelone.tv1player.player

import ru.welsavia.channelone.tv1player.api.model.ApiFormat
import ru.welsavia.channelone.tv1player.api.model.LiveStreamApiDataSource
import ru.welsavia.channelone.tv1player.api.model.Orbit

object LiveStreamApiDataSourceMapper {

    /**
     * Nullable URLs and URL lists become empty through orEmpty; apiFormat, the proxy list and the
     * EPG, ad schedule and restrictions URLs are passed through as they are.
     */
    @JvmStatic
    fun mapFromPlayerConfig(
        playerConfiguration: PlayerConfiguration
    ): LiveStreamApiDataSource {
        return LiveStreamApiDataSource(
            apiUrl = playerConfiguration.apiUrl.orEmpty(),
            apiUrls = playerConfiguration.apiUrls.orEmpty(),
            apiAdUrl = playerConfiguration.apiAdUrl.orEmpty(),
            apiAdUrls = playerConfiguration.apiAdUrls.orEmpty(),
            apiHlsUrl = playerConfiguration.hlsSessionUrl.orEmpty(),
            apiHlsUrls = playerConfiguration.hlsSessionUrls.orEmpty(),
            apiFormat = playerConfiguration.apiFormat,
            proxyTypeUrls = playerConfiguration.proxyTypeIpList,
            epgUrl = playerConfiguration.epgUrl,
            adInjectionsScheduleUrl = playerConfiguration.adInjectionScheduleUrl,
            adRestrictionsApiUrl = playerConfiguration.restrictionsApiUrl
        )
    }

    /**
     * apiUrls is always empty on this path, so the orbit's single streams URL is the only stream
     * API address in the result.
     */
    @JvmStatic
    fun mapFromOrbit(
        playerConfiguration: PlayerConfiguration,
        orbit: Orbit
    ): LiveStreamApiDataSource {
        return LiveStreamApiDataSource(
            apiUrl = getCorrectApiUrl(orbit),
            apiUrls = emptyList(),
            apiAdUrl = playerConfiguration.apiAdUrl.orEmpty(),
            apiAdUrls = playerConfiguration.apiAdUrls.orEmpty(),
            apiHlsUrl = playerConfiguration.hlsSessionUrl.orEmpty(),
            apiHlsUrls = playerConfiguration.hlsSessionUrls.orEmpty(),
            apiFormat = playerConfiguration.apiFormat,
            proxyTypeUrls = playerConfiguration.proxyTypeIpList,
            epgUrl = orbit.epgApiUrl,
            adInjectionsScheduleUrl = orbit.adInjectionsUrl,
            adRestrictionsApiUrl = orbit.restrictionsApiUrl
        )
    }

    private fun getCorrectApiUrl(
        orbit: Orbit
    ): String {
        // An empty streamsApiUrl yields an empty apiUrl.
        return if (orbit.streamsApiUrl.isNotEmpty()) {
            orbit.streamsApiUrl
        } else ""
    }
}
