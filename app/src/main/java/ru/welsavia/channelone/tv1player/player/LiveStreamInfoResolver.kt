/*
 * Builds a queue of playable sources from a LiveStreamInfo, ordered by srcOrder, and hands them
 * out one read at a time. Each head entry is returned a set number of times before it is removed.
 * The queue is built once at construction. Every read of actualStreamData advances the retry
 * counter and may consume the head, so callers should check isUrlsQueueEmpty first; otherwise the
 * read throws EmptyUrlsQueueException. Ad URL lists pass straight through from the LiveStreamInfo.
 */
package ru.welsavia.channelone.tv1player.player

import java.util.LinkedList

import ru.welsavia.channelone.tv1player.exceptions.EmptyUrlsQueueException
import ru.welsavia.channelone.tv1player.player.model.LiveStreamInfo
import ru.welsavia.channelone.tv1player.player.model.SourceInfo
import ru.welsavia.channelone.tv1player.player.model.VideoType
import ru.welsavia.channelone.tv1player.player.model.mapper.StreamDataMapper
import ru.welsavia.channelone.tv1player.util.Loggi

class LiveStreamInfoResolver @JvmOverloads constructor(
    private val liveStreamInfo: LiveStreamInfo,
    private val srcOrder: List<VideoType>,
    private val maxTriesForOneUrl: Int = 1
) {
    /**
     * Filled once during construction; after that it only shrinks through poll.
     */
    private val urlsQueue = createStreamUrlsQueue()
    /**
     * Counts how many times the current head has been handed out, starting at 1 rather than 0.
     */
    private var currentStreamDataRuns = INITIAL_STREAM_IN_QUEUE_RUN

    val isUrlsQueueEmpty get() = urlsQueue.isEmpty()
    val preRollUrls get() = liveStreamInfo.preRollUrl
    val midRollUrls get() = liveStreamInfo.midRollUrl
    val pauseRollUrls get() = liveStreamInfo.pauseRollUrl
    /**
     * Looks at the entry the next actualStreamData read returns. Check it before that read,
     * because the read may remove the entry.
     */
    val isNeedDrmInfo get() = urlsQueue.peek()?.videoType == VideoType.MPDP
    val actualStreamData get() = getCurrentStreamDataInfo()

    private fun getCurrentStreamDataInfo(): SourceInfo {
        // Without this check, peek or poll on an empty LinkedList would give null instead of a
        // SourceInfo.
        if (isUrlsQueueEmpty) throw EmptyUrlsQueueException("Stream error - urls queue is empty")
        return createStreamDataInfo()
            .also { Loggi.d("Current live stream data is : $it") }
    }

    // Retries the head of the queue until maxTriesForOneUrl is reached, then moves on to the next url
    private fun createStreamDataInfo(): SourceInfo {
        // With maxTriesForOneUrl = 3, the first read sets the counter from 1 to 2 and peeks, and
        // the second sets it to 3 and peeks. The third read fails the 3 < 3 test, resets the
        // counter to 1 and polls, so the same head is returned three times in all. With the
        // default of 1, every read polls.
        return if (currentStreamDataRuns < maxTriesForOneUrl) {
            currentStreamDataRuns++
            urlsQueue.peek()
        } else {
            currentStreamDataRuns = INITIAL_STREAM_IN_QUEUE_RUN
            urlsQueue.poll()
        }
    }

    private fun createStreamUrlsQueue(): LinkedList<SourceInfo> = LinkedList<SourceInfo>().apply {
        // URLs are appended per type in srcOrder order, so earlier types come first. A type listed
        // twice adds its URLs twice, and any other type only logs a warning.
        srcOrder.forEach { srcType ->
            when (srcType) {
                VideoType.HLS -> addAll(
                    StreamDataMapper.mapHlsUrls(
                        liveStreamInfo.liveHlsStreamPlaylist,
                        liveStreamInfo.hlsTimeStampDeltaMs,
                        liveStreamInfo.timeZoneMs
                    )
                )
                // Both DASH variants use dashTimeStampDeltaMs, while HLS uses its own
                // hlsTimeStampDeltaMs.
                VideoType.MPDP -> {
                    addAll(
                        StreamDataMapper.mapMpdpUrls(
                            liveStreamInfo.liveMpdpStreamPlaylist,
                            liveStreamInfo.dashTimeStampDeltaMs,
                            liveStreamInfo.timeZoneMs
                        )
                    )
                }
                VideoType.MPD ->
                    addAll(
                        StreamDataMapper.mapMpdUrls(
                            liveStreamInfo.liveMpdStreamPlaylist,
                            liveStreamInfo.dashTimeStampDeltaMs,
                            liveStreamInfo.timeZoneMs
                        )
                    )
                else -> Loggi.w("Unsupported streaming format")
            }
        }
    }

    companion object {
        private const val INITIAL_STREAM_IN_QUEUE_RUN = 1
    }
}
