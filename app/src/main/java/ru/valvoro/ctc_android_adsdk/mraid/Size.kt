/*
 * Immutable width and height pair, sent to mraid as integer arguments.
 */
package ru.valvoro.ctc_android_adsdk.mraid

data class Size(val width: Int, val height: Int)
