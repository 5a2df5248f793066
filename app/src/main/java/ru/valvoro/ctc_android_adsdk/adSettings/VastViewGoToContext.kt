package ru.valvoro.ctc_android_adsdk.adSettings

/**
 * Where the viewer tapped to go to the advertiser: the link label or the video itself.
 */
enum class VastViewGoToContext {
    Label,
    Fullscreen
}
