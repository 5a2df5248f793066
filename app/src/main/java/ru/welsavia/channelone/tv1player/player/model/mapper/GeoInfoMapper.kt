/*
 * Builds a GeoInfo from a LiveStreamInfo's geo and country, passed by position in that order, with
 * any null turned into an empty string.
 */
package ru.welsavia.channelone.tv1player.player.model.mapper

import ru.welsavia.channelone.tv1player.player.model.GeoInfo
import ru.welsavia.channelone.tv1player.player.model.LiveStreamInfo

internal object GeoInfoMapper {

    @JvmStatic
    fun mapToGeInfo(liveStreamInfo: LiveStreamInfo): GeoInfo {
        return GeoInfo(
            liveStreamInfo.geo ?: "",
            liveStreamInfo.country ?: "",
        )
    }
}
