package ru.valvoro.ctc_android_adsdk.mraid.mraidProperties

/**
 * MRAID ad states; the names are the strings mraid.js uses.
 */
enum class MraidState {
    loading,
    default,
    expanded,
    resized,
    hidden
}
