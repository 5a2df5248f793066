package ru.valvoro.ctc_android_adsdk.mraid.mraidProperties

/**
 * MRAID orientation properties; toString gives the JS object literal handed to mraid.js.
 */
data class AdOrientationProperties(
    val allowOrientationChange: Boolean = true,
    val forceOrientation: String = "none"
) {
    override fun toString() =
        "{allowOrientationChange: $allowOrientationChange, forceOrientation: '$forceOrientation'}"
}
