package ru.welsavia.channelone.tv1player.player

import ru.welsavia.channelone.tv1player.api.model.ApiFormat
import ru.welsavia.channelone.tv1player.api.model.LiveStreamApiDataSource
import ru.welsavia.channelone.tv1player.api.model.Orbit

object LiveStreamApiDataSourceMapper {

    @JvmStatic
    fun mapFromPlayerConfig(
        playerConfiguration: PlayerConfiguration
    ): LiveStreamApiDataSource {
        // Null urls and url lists from the configuration become empty values, so these six fields
        // are never null.
        return LiveStreamApiDataSource(
            apiUrlOrEmpty = playerConfiguration.apiUrl.orEmpty(),
            apiUrlsOrEmpty = playerConfiguration.apiUrls.orEmpty(),
            apiAdUrlOrEmpty = playerConfiguration.apiAdUrl.orEmpty(),
            apiAdUrlsOrEmpty = playerConfiguration.apiAdUrls.orEmpty(),
            hlsSessionUrlOrEmpty = playerConfiguration.hlsSessionUrl.orEmpty(),
            hlsSessionUrlsOrEmpty = playerConfiguration.hlsSessionUrls.orEmpty(),
            apiFormat = playerConfiguration.apiFormat,
            proxyTypeIpList = playerConfiguration.proxyTypeIpList,
            epgUrl = playerConfiguration.epgUrl,
            adInjectionScheduleUrl = playerConfiguration.adInjectionScheduleUrl,
            restrictionsApiUrl = playerConfiguration.restrictionsApiUrl
        )
    }

    @JvmStatic
    fun mapFromOrbit(
        playerConfiguration: PlayerConfiguration,
        orbit: Orbit
    ): LiveStreamApiDataSource {
        // The orbit supplies the stream url and the epg, ad-injection and restrictions urls. The
        // configured stream url list is replaced by an empty list, so only the orbit url is used.
        // Ad and HLS session urls still come from the configuration.
        return LiveStreamApiDataSource(
            apiUrlOrEmpty = getCorrectApiUrl(orbit),
            apiUrlsOrEmpty = emptyList(),
            apiAdUrlOrEmpty = playerConfiguration.apiAdUrl.orEmpty(),
            apiAdUrlsOrEmpty = playerConfiguration.apiAdUrls.orEmpty(),
            hlsSessionUrlOrEmpty = playerConfiguration.hlsSessionUrl.orEmpty(),
            hlsSessionUrlsOrEmpty = playerConfiguration.hlsSessionUrls.orEmpty(),
            apiFormat = playerConfiguration.apiFormat,
            proxyTypeIpList = playerConfiguration.proxyTypeIpList,
            epgUrl = orbit.epgApiUrl,
            adInjectionScheduleUrl = orbit.adInjectionsUrl,
            restrictionsApiUrl = orbit.restrictionsApiUrl
        )
    }

    private fun getCorrectApiUrl(
        orbit: Orbit
    ): String {
        // An empty orbit stream url leaves apiUrlOrEmpty empty.
        return if (orbit.streamsApiUrl.isNotEmpty()) {
            orbit.streamsApiUrl
        } else ""
    }
}
