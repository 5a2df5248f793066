package ru.welsavia.channelone.tv1player.player.model

/**
 * Ad slot kinds.
 */
enum class AdType {
    PREROLL,
    MIDROLL,
    PAUSEROLL,
    POSTROLL
}
