/*
 * Holds a VPAID creative's width, height, bitrate, view mode and optional creative data.
 */
package ru.valvoro.models

data class VPaidParameters(
    val width: Int,
    val height: Int,
    val bitrate: Double,
    val vpaidViewMode: VPaidViewMode,
    val creativeData: String = "",
)
