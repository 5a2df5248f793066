/*
 * Turns lists of stream URLs into SourceInfo entries tagged MPDP, MPD or HLS, with one function
 * per type. Empty strings, which the live-stream mapper produces for missing URLs, are dropped.
 * Every remaining entry gets the same timestamp and time-zone deltas and keeps its input order.
 */
package ru.welsavia.channelone.tv1player.player.model.mapper

import ru.welsavia.channelone.tv1player.player.model.SourceInfo
import ru.welsavia.channelone.tv1player.player.model.VideoType

internal object StreamDataMapper {

    /**
     * For example, an input of two empty strings and one URL yields a single MPDP source; the
     * deltas are passed through unchanged, not converted.
     */
    fun mapMpdpUrls(mpdpUrls: List<String>, timestampDelta: Long, timeZoneDelta: Long): List<SourceInfo> {
        return mpdpUrls
            .filter { it.isNotEmpty() }
            .map {
                SourceInfo(
                    VideoType.MPDP,
                    it,
                    timestampDelta = timestampDelta,
                    timeZoneDelta = timeZoneDelta
                )
            }
    }

    fun mapMpdUrls(mpdUrls: List<String>, timestampDelta: Long, timeZoneDelta: Long): List<SourceInfo> {
        return mpdUrls
            .filter { it.isNotEmpty() }
            .map {
                SourceInfo(
                    VideoType.MPD,
                    it,
                    timestampDelta = timestampDelta,
                    timeZoneDelta = timeZoneDelta
                )
            }
    }

    fun mapHlsUrls(hlsUrls: List<String>, timestampDelta: Long, timeZoneDelta: Long): List<SourceInfo> {
        return hlsUrls
            .filter { it.isNotEmpty() }
            .map {
                SourceInfo(
                    VideoType.HLS,
                    it,
                    timestampDelta = timestampDelta,
                    timeZoneDelta = timeZoneDelta
                )
            }
    }
}
