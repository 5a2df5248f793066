/*
 * Single callback that reports a go-to action from an overlay.
 */
package ru.valvoro.ctc_android_adsdk.view

interface OverlayTrackingListener {
    fun trackGoTo()
}
