/*
 * Describes a video source by type, URL, and timestamp and time-zone deltas.
 */
package ru.welsavia.channelone.tv1player.player.model

data class SourceInfo(
    val videoType: VideoType,
    val videoUrl: String,
    val timestampDelta: Long,
    val timeZoneDelta: Long
) {
    companion object {
        @JvmStatic
        fun createDifferentVideoSourceData(videoUrl: String): SourceInfo {
            // The type is UNKNOWN and both deltas are zero.
            return SourceInfo(VideoType.UNKNOWN, videoUrl, 0, 0)
        }
    }
}
