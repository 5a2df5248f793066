package ru.welsavia.channelone.tv1player.api.model

/**
 * The ad engine: the legacy ad module or the VAST ad SDK.
 */
enum class AdsSdkType {
    ADS_LEGACY,
    ADS_MODERN
}
