package ru.valvoro.ctc_android_adsdk.mraid.mraidProperties

/**
 * MRAID placement types; the names are the strings mraid.js uses.
 */
enum class PlacementType {
    inline,
    interstitial
}
