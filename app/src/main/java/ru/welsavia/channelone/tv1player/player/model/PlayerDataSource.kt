/*
 * Bundles everything one video playback needs: the stream source and optional DRM data, the start
 * position, autoplay flags, ad roll lists with their timing, ad and restriction repositories, geo
 * data, and restriction API and load control settings. As a data class, its equals, hashCode and
 * copy cover every constructor property, including the mutable sourceInfo and videoId.
 */
package ru.welsavia.channelone.tv1player.player.model

import ru.welsavia.channelone.tv1player.api.model.AdObject
import ru.welsavia.channelone.tv1player.api.model.RestrictionsApiInfo
import ru.welsavia.channelone.tv1player.entities.DrmInfo
import ru.welsavia.channelone.tv1player.util.AdvertInjectionsRepository
import ru.welsavia.channelone.tv1player.util.PlaybackPosition
import ru.welsavia.channelone.tv1player.util.RestrictionsRepository

/**
 * Java callers get overloads that drop defaulted parameters from the last one backwards. Changing
 * sourceInfo or videoId alters hashCode, which matters if an instance sits in a hash-based
 * collection.
 */
data class PlayerDataSource @JvmOverloads constructor(
    var sourceInfo: SourceInfo,
    val drmInfo: DrmInfo? = null,
    var videoId: Int = 0,
    val title: String,
    val videoPlaybackPosition: PlaybackPosition = PlaybackPosition.getEmptyPlaybackPosition(),

    val isAutoPlaybackMainVideo: Boolean,

    val isAutoPlaybackAfterResume: Boolean,
    val pauseRollDelay: Int,
    val preRollUrls: List<AdObject>,
    val postRollUrls: List<AdObject>,
    val pauseRollUrls: List<AdObject>,
    val midRollUrls: List<AdObject>,
    val isUsingAdInjections: Boolean = false,
    val isAdSendCookies: Boolean,
    val adfoxGetIdUrl: String,

    val advertInjectionsRepository: AdvertInjectionsRepository? = null,
    val restrictionsRepository: RestrictionsRepository? = null,

    val adScheduleRefreshPeriod: Int = 20 * 1000,
    val adMidrollTimeout: Long = 30 * 1000L,
    val geoInfo: GeoInfo = GeoInfo.createEmptyGeoInfo(),
    val restrictionsApiInfo: RestrictionsApiInfo,
    val loadControlsProperties: LoadControlsProperties,
    val isEnableTnsHeartbeatDuringAds: Boolean
) {
    /**
     * Read fresh on every access and not part of equals or copy.
     */
    val isValidRestrictionApiConfigData: Boolean
        get() = restrictionsApiInfo.isValid()
}
