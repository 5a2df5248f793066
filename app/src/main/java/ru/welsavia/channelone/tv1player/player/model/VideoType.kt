package ru.welsavia.channelone.tv1player.player.model

/**
 * Stream formats: HLS, DASH, DASH with Widevine protection, and a source of unknown format.
 */
enum class VideoType {
    HLS,
    MPD,
    MPDP,
    UNKNOWN
}
