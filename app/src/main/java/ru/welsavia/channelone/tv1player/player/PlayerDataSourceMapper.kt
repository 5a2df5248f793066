/*
 * Assembles a PlayerDataSource for live playback from the chosen source, its DRM info, the player
 * configuration and orbit-dependent URLs. One Retrofit client is built with the configured
 * timeouts and shared by the ad-injection and restrictions repositories. Ad objects from the
 * configuration are merged with plain URLs from the caller and the resolver into a list per ad
 * slot. Restriction refresh periods and buffer settings are normalised, and missing geo info
 * becomes an empty GeoInfo.
 */
package ru.welsavia.channelone.tv1player.player

import retrofit2.Retrofit

import ru.welsavia.channelone.tv1player.ValvoroSDK
import ru.welsavia.channelone.tv1player.api.RetrofitOkHttpClient
import ru.welsavia.channelone.tv1player.api.SecondaryApiErrorListener
import ru.welsavia.channelone.tv1player.api.mappers.toAdObject
import ru.welsavia.channelone.tv1player.api.model.AdObject
import ru.welsavia.channelone.tv1player.api.model.RestrictionsApiInfo
import ru.welsavia.channelone.tv1player.entities.DrmInfo
import ru.welsavia.channelone.tv1player.player.model.GeoInfo
import ru.welsavia.channelone.tv1player.player.model.LoadControlsProperties
import ru.welsavia.channelone.tv1player.player.model.OrbitDependentlyDataSource
import ru.welsavia.channelone.tv1player.player.model.PlayerDataSource
import ru.welsavia.channelone.tv1player.player.model.SourceInfo
import ru.welsavia.channelone.tv1player.util.AdvertInjectionsRepository
import ru.welsavia.channelone.tv1player.util.CollectionUtils
import ru.welsavia.channelone.tv1player.util.RestrictionsRepository

object PlayerDataSourceMapper {
    /**
     * The restrictions info is built first because the same instance feeds both the restrictions
     * repository and the data source's restrictionsApiInfo field.
     */
    @JvmStatic
    fun mapDataToLivePlayerDataSource(
        liveStreamInfoResolver: LiveStreamInfoResolver,
        sourceInfo: SourceInfo,
        drmInfo: DrmInfo?,
        playerConfiguration: PlayerConfiguration,
        isAutoPlaybackMainVideo: Boolean,
        preRollUrls: List<String?>?,
        geoInfo: GeoInfo?,
        orbitDependentlyDataSource: OrbitDependentlyDataSource,
        secondaryApiErrorListener: SecondaryApiErrorListener
    ): PlayerDataSource {
        val restrictionsApiUrlSource = mapRestrictionsApiInfo(
            playerConfiguration,
            orbitDependentlyDataSource
        )
        // This single client is passed to both repositories built below.
        val retrofitClient = RetrofitOkHttpClient.getClient(
            ValvoroSDK.getInstance(),
            playerConfiguration.connectTimeout,
            playerConfiguration.readTimeout
        )
        val prerollObjects = mutableListOf<AdObject>()
        val midrollObjects = mutableListOf<AdObject>()
        val pauserollObjects = mutableListOf<AdObject>()
        val postrollObjects = mutableListOf<AdObject>()

        // Configured ad entries go first in each list. Entries whose toAdObject returns null are
        // dropped, and a null slot list adds nothing.
        playerConfiguration.adObjectsEntry?.let {
            it.prerolls?.forEach { adObjectEntry ->
                adObjectEntry.toAdObject()?.let { prerollObjects.add(it) }
            }
            it.midrolls?.forEach { adObjectEntry ->
                adObjectEntry.toAdObject()?.let { midrollObjects.add(it) }
            }
            it.pauserolls?.forEach { adObjectEntry ->
                adObjectEntry.toAdObject()?.let { pauserollObjects.add(it) }
            }
        }

        // Caller-supplied preroll URLs are appended after the configured prerolls, each wrapped as
        // AdObject.Modern; null URLs are skipped.
        preRollUrls?.filterNotNull()?.forEach { url ->
            prerollObjects.add(AdObject.Modern(url))
        }
        // Mid-roll and pause-roll URLs come from the resolver's LiveStreamInfo and are appended
        // after the configured entries; a null list adds nothing.
        liveStreamInfoResolver.midRollUrls?.forEach { url ->
            midrollObjects.add(AdObject.Modern(url))
        }
        liveStreamInfoResolver.pauseRollUrls?.forEach { url ->
            pauserollObjects.add(AdObject.Modern(url))
        }

        // restrictionsApiInfo here is the same object the restrictions repository was built from,
        // so both share one URL and one refresh period.
        return PlayerDataSource(
            sourceInfo = sourceInfo,
            drmInfo = drmInfo,
            title = playerConfiguration.videoTitle.orEmpty(),
            isAutoPlaybackMainVideo = isAutoPlaybackMainVideo,
            isAutoPlaybackAfterResume = playerConfiguration.isAutoPlaybackAfterResume,
            pauseRollDelay = playerConfiguration.pauseRollDelay,
            isUsingAdInjections = playerConfiguration.isUsingAdInjections,
            isAdSendCookies = playerConfiguration.isAdSendCookies,
            adfoxGetIdUrl = playerConfiguration.adfoxGetIdUrl.orEmpty(),
            advertInjectionsRepository = getAdvertInjectionsRepository(
                retrofitClient,
                orbitDependentlyDataSource,
                secondaryApiErrorListener
            ),
            restrictionsRepository = getRestrictionsRepository(
                retrofitClient,
                restrictionsApiUrlSource,
                secondaryApiErrorListener
            ),
            adScheduleRefreshPeriod = playerConfiguration.scheduleRefreshPeriod,
            geoInfo = geoInfo ?: GeoInfo.createEmptyGeoInfo(),
            restrictionsApiInfo = restrictionsApiUrlSource,
            loadControlsProperties = mapLoadControlSettings(playerConfiguration),
            isEnableTnsHeartbeatDuringAds = playerConfiguration.isEnableTnsHeartbeatDuringAds,
            preRollUrls = prerollObjects,
            postRollUrls = postrollObjects,
            pauseRollUrls = pauserollObjects,
            midRollUrls = midrollObjects,
            adMidrollTimeout = playerConfiguration.midrollOnStartTimeout
        )
    }

    /**
     * Passes the orbit source's ad injection schedule URL, or null when no orbit source is given.
     * Whether a repository is returned is left to createInstance.
     */
    private fun getAdvertInjectionsRepository(
        retrofitClient: Retrofit,
        orbitDependentlyDataSource: OrbitDependentlyDataSource?,
        secondaryApiErrorListener: SecondaryApiErrorListener
    ): AdvertInjectionsRepository? {
        return AdvertInjectionsRepository.createInstance(
            retrofitClient,
            orbitDependentlyDataSource?.adInjectionsScheduleUrl,
            secondaryApiErrorListener
        )
    }

    private fun getRestrictionsRepository(
        retrofitClient: Retrofit,
        restrictionsApiInfo: RestrictionsApiInfo,
        secondaryApiErrorListener: SecondaryApiErrorListener
    ): RestrictionsRepository? {
        // Returns null unless restrictionsApiInfo.isValid(). Otherwise
        // CollectionUtils.createValidList combines the single URL and the URL list into the list
        // handed to the repository.
        return if (restrictionsApiInfo.isValid()) {
            val orbitRestrictionsUrls = CollectionUtils.createValidList(
                restrictionsApiInfo.restrictionsApiUrl,
                restrictionsApiInfo.restrictionsApiUrls
            )
            RestrictionsRepository.createInstance(
                retrofitClient,
                orbitRestrictionsUrls,
                secondaryApiErrorListener
            )
        } else {
            null
        }
    }

    /**
     * Only the orbit's restrictions URL is used, and the URL list is always empty. A null orbit
     * source or URL gives an empty string.
     */
    private fun mapRestrictionsApiInfo(
        playerConfiguration: PlayerConfiguration,
        orbitDependentlyDataSource: OrbitDependentlyDataSource?
    ) = RestrictionsApiInfo(
        restrictionsApiUrl = orbitDependentlyDataSource?.adRestrictionsApiUrl.orEmpty(),
        restrictionsApiUrls = listOf(),
        restrictionsReplacementUrl = playerConfiguration.restrictionsReplacementUrl.orEmpty(),
        restrictionsRefreshPeriod = getRestrictionRefreshPeriod(playerConfiguration)
    )

    private fun getRestrictionRefreshPeriod(playerConfiguration: PlayerConfiguration): Long {
        // Periods below 10000 ms fall back to 60000 ms. For example, 5000 becomes 60000, while
        // 10000 and 30000 are kept as they are.
        return if (playerConfiguration.restrictionsRefreshPeriod >= 10 * 1000) { //10s
            playerConfiguration.restrictionsRefreshPeriod
        } else {
            60 * 1000L //60s
        }
    }

    /**
     * Values are copied without conversion, and bufferForPlaybackSec fills both the initial and
     * the after-rebuffer playback thresholds.
     */
    private fun mapLoadControlSettings(playerConfiguration: PlayerConfiguration): LoadControlsProperties {
        return LoadControlsProperties(
            minBufferMs = playerConfiguration.minBufferSec,
            maxBufferMs = playerConfiguration.maxBufferSec,
            bufferForPlaybackMs = playerConfiguration.bufferForPlaybackSec,
            bufferForPlaybackAfterRebufferMs = playerConfiguration.bufferForPlaybackSec
        )
    }
}
