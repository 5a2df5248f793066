/*
 * Receives the VPAID creative events relayed from the page. Only onAdClickThru carries data: the
 * click URL, an id and whether the player handles the click. The others are bare notifications.
 */
package ru.valvoro.ctc_android_adsdk.view

/**
 * The VPAID 2.0 events of a creative.
 */
interface VPaidEventListener {
    fun onAdLoaded()
    fun onAdSkipped()
    fun onAdClickThru(url: String?, id: String?, playerHandles: Boolean)
    fun onAdPaused()
    fun onAdError()
    fun onAdPlaying()
    fun onAdUserClose()
    fun onAdStarted()
    fun onAdVideoStart()
    fun onAdVideoFirstQuartile()
    fun onAdVideoMidPoint()
    fun onAdVideoThirdQuartile()
    fun onAdVideoComplete()
    fun onAdUserAcceptInvitation()
    fun onAdUserMinimize()
    fun onAdStopped()
    fun onAdVolumeChange()
    fun onAdImpression()
}
