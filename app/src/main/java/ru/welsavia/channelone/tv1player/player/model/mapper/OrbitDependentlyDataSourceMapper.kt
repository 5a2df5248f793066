/*
 * Copies the ad injections schedule URL and the ad restrictions API URL from the API data source
 * into an OrbitDependentlyDataSource, passed by position in that order.
 */
package ru.welsavia.channelone.tv1player.player.model.mapper

import ru.welsavia.channelone.tv1player.api.model.LiveStreamApiDataSource
import ru.welsavia.channelone.tv1player.player.model.OrbitDependentlyDataSource

internal object OrbitDependentlyDataSourceMapper {

    @JvmStatic
    fun map(liveStreamApiDataSource: LiveStreamApiDataSource): OrbitDependentlyDataSource {
        return OrbitDependentlyDataSource(
            liveStreamApiDataSource.adInjectionsScheduleUrl,
            liveStreamApiDataSource.adRestrictionsApiUrl
        )
    }
}
