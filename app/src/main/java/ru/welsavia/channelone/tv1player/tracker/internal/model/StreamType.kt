package ru.welsavia.channelone.tv1player.tracker.internal.model

/**
 * What is on the screen for the statistics: the main video or a blackout; value is the mark sent.
 */
enum class StreamType(val value: String) {
    MAIN_VIDEO("0"),
    BLACKOUT("1")
}
