/*
 * Turns the raw live-stream API responses into one LiveStreamInfo. It validates the format and the
 * list, builds the HLS, MPDP and MPD URL lists, copies geo data and ad URLs, and converts the time
 * deltas to milliseconds. Each URL goes through addToken first and then
 * replaceMustacheCdnDomainInUrl, so the session is appended before the CDN placeholder is filled
 * in. Missing input fails in a fixed order, each with its own exception: a null format, then a
 * null list, then all three URL lists empty.
 */
package ru.welsavia.channelone.tv1player.player.model.mapper

import ru.welsavia.channelone.tv1player.api.model.AdvertStream
import ru.welsavia.channelone.tv1player.api.model.ApiFormat
import ru.welsavia.channelone.tv1player.api.model.LiveStreamList
import ru.welsavia.channelone.tv1player.api.model.LiveStreamSession
import ru.welsavia.channelone.tv1player.exceptions.EmptyUrlsQueueException
import ru.welsavia.channelone.tv1player.exceptions.StreamFormatInfoException
import ru.welsavia.channelone.tv1player.player.model.ErrorCodeType
import ru.welsavia.channelone.tv1player.player.model.LiveStreamInfo
import ru.welsavia.channelone.tv1player.util.Loggi

internal object LiveInfoStreamMapper {

    /**
     * Placeholder matched inside stream URLs in any letter case and replaced with the cdnDomain
     * passed to map.
     */
    private const val MUSTACHE_CDN_DOMAIN_KEY = "{{cdn_domain}}"

    @JvmStatic
    fun map(
        apiFormat: ApiFormat?,
        session: LiveStreamSession?,
        liveStreamList: LiveStreamList?,
        advertStream: AdvertStream?,
        cdnDomain: String?
    ): LiveStreamInfo {
        // The format is checked before the list, so when both are null the caller gets the API0DE
        // error rather than API1EM.
        if (apiFormat == null) {
            throw StreamFormatInfoException(ErrorCodeType.API0DE, "Unknown api format")
        }

        if (liveStreamList == null) {
            throw StreamFormatInfoException(ErrorCodeType.API1EM, "Empty live stream list")
        }

        // Only the session string is used; a null session object gives a null token, and addToken
        // then leaves the URLs without an s parameter.
        val hlsSession = session?.session

        // Each builder returns an empty list for any format other than CHANNEL_ONE or CTC, which
        // makes the check below throw.
        val hlsPlayList: List<String> = processHlsPlayList(apiFormat, liveStreamList, hlsSession, cdnDomain)
        val mpdpPlayList: List<String> = processMpdpPlayList(apiFormat, liveStreamList, hlsSession, cdnDomain)
        val mpdPlayList: List<String> = processMpdPlayList(apiFormat, liveStreamList, hlsSession, cdnDomain)

        // This fails only when all three lists are empty; in CHANNEL_ONE mode a null item or null
        // URL adds an empty string, so such a list still counts as non-empty here.
        if (hlsPlayList.isEmpty() && mpdpPlayList.isEmpty() && mpdPlayList.isEmpty()) {
            throw EmptyUrlsQueueException("Config is have no stream url")
        }

        val geo = liveStreamList.geo ?: ""
        val country = liveStreamList.country ?: ""

        val preRollUrls = processPreRollUrl(advertStream)
        val midRollUrls = processMidRollUrl(advertStream)
        val pauseRollUrls = processPauseRollUrl(advertStream)

        // Each delta goes through toLong() and is then multiplied by 1000, so a delta of 3 becomes
        // 3000 ms; an absent delta becomes 0.
        val hlsTimeStampDeltaMs = liveStreamList.hlsTimeStampDelta?.toLong()?.let { it * 1000 }
            ?: 0L
        val dashTimeStampDeltaMs = liveStreamList.dashTimeStampDelta?.toLong()?.let { it * 1000 }
            ?: 0L
        val clientTimezoneDeltaMs = liveStreamList.clientTimezoneDelta?.toLong()?.let { it * 1000 }
            ?: 0L

        val liveStreamInfo = LiveStreamInfo(
            country = country,
            geo = geo,

            liveHlsStreamPlaylist = hlsPlayList,
            liveMpdStreamPlaylist = mpdPlayList,
            liveMpdpStreamPlaylist = mpdpPlayList,

            preRollUrl = preRollUrls,
            pauseRollUrl = pauseRollUrls,
            midRollUrl = midRollUrls,

            timeZoneMs = clientTimezoneDeltaMs,
            hlsTimeStampDeltaMs = hlsTimeStampDeltaMs,
            dashTimeStampDeltaMs = dashTimeStampDeltaMs,
        )

        // The whole result is logged at warning level through its toString().
        Loggi.w(liveStreamInfo.toString())

        return liveStreamInfo
    }

    /**
     * For CHANNEL_ONE the HLS URL is read from each entry of items; for CTC it comes from the flat
     * hls list, where null entries are skipped instead of becoming empty strings.
     */
    private fun processHlsPlayList(
        apiFormat: ApiFormat,
        liveStreamList: LiveStreamList,
        session: String?,
        cdnDomain: String?
    ): List<String> {
        val result = ArrayList<String>()
        when (apiFormat) {
            ApiFormat.CHANNEL_ONE -> {
                liveStreamList.items?.asList().orEmpty()
                    .forEach { item ->
                        result.add(
                            item?.hls
                                .addToken(session)
                                .replaceMustacheCdnDomainInUrl(cdnDomain)
                        )
                    }
            }

            ApiFormat.CTC -> {
                liveStreamList.hls.orEmpty()
                    .forEach { item ->
                        item?.let {
                            result.add(
                                item
                                    .addToken(session)
                                    .replaceMustacheCdnDomainInUrl(cdnDomain)
                            )
                        }

                    }
            }

            else -> {}
        }
        return result
    }

    /**
     * Same shape as processHlsPlayList, reading mpdp from items for CHANNEL_ONE or from the flat
     * mpdp list for CTC; processMpdPlayList below does the same with mpd.
     */
    private fun processMpdpPlayList(
        apiFormat: ApiFormat,
        liveStreamList: LiveStreamList,
        session: String?,
        cdnDomain: String?
    ): List<String> {
        val result = ArrayList<String>()
        when (apiFormat) {
            ApiFormat.CHANNEL_ONE -> {
                liveStreamList.items?.asList().orEmpty()
                    .forEach { item ->
                        result.add(
                            item?.mpdp
                                .addToken(session)
                                .replaceMustacheCdnDomainInUrl(cdnDomain)
                        )
                    }
            }

            ApiFormat.CTC -> {
                liveStreamList.mpdp.orEmpty()
                    .forEach { item ->
                        item?.let {
                            result.add(
                                item
                                    .addToken(session)
                                    .replaceMustacheCdnDomainInUrl(cdnDomain)
                            )
                        }

                    }

            }

            else -> {}
        }
        return result
    }

    private fun processMpdPlayList(
        apiFormat: ApiFormat,
        liveStreamList: LiveStreamList,
        session: String?,
        cdnDomain: String?
    ): List<String> {
        val result = ArrayList<String>()
        when (apiFormat) {
            ApiFormat.CHANNEL_ONE -> {
                liveStreamList.items?.asList().orEmpty()
                    .forEach { item ->
                        result.add(
                            item?.mpd
                                .addToken(session)
                                .replaceMustacheCdnDomainInUrl(cdnDomain)
                        )
                    }
            }

            ApiFormat.CTC -> {
                liveStreamList.mpd.orEmpty()
                    .forEach { item ->
                        item?.let {
                            result.add(
                                item
                                    .addToken(session)
                                    .replaceMustacheCdnDomainInUrl(cdnDomain)
                            )
                        }

                    }
            }

            else -> {}
        }
        return result
    }

    /**
     * Appends the session as an s query parameter, using & when the URL already contains a
     * question mark. For example, a/b.m3u8 with token t1 gives a/b.m3u8?s=t1, and a/b.m3u8?x=1
     * gives a/b.m3u8?x=1&s=t1. The token is inserted as given, without URL encoding.
     */
    private fun String?.addToken(token: String?): String {
        // With no token the URL is returned as it is, with a null URL becoming an empty string,
        // and a warning is logged once for each such URL.
        if (token.isNullOrEmpty()) {
            Loggi.w("SESSION", "Hls session value is null or empty")
            return this ?: ""
        }

        if (this.isNullOrEmpty()) {
            return ""
        }

        if (this.contains("?")) {
            return "$this&s=$token"
        } else {
            return "$this?s=$token"
        }
    }

    /**
     * Replaces every occurrence of the placeholder, in any letter case, with cdnDomain; a null
     * domain leaves the URL untouched, so the placeholder stays in it.
     */
    private fun String.replaceMustacheCdnDomainInUrl(cdnDomain: String?): String {
        return cdnDomain?.let { this.replace(MUSTACHE_CDN_DOMAIN_KEY, cdnDomain, ignoreCase = true) } ?: this
    }

    /**
     * Each ad getter returns the list from adList, or a new empty list when the advert stream or
     * its adList is null.
     */
    private fun processPreRollUrl(streamBody: AdvertStream?): List<String> {
        return streamBody?.adList?.preRollUrl ?: ArrayList(0)
    }

    private fun processPauseRollUrl(streamBody: AdvertStream?): List<String> {
        return streamBody?.adList?.pauseRollUrl ?: ArrayList(0)
    }

    private fun processMidRollUrl(streamBody: AdvertStream?): List<String> {
        return streamBody?.adList?.midRollUrl ?: ArrayList(0)
    }
}
