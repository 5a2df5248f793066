/*
 * Bridges the VPAID ad's events from a WebView page to a Kotlin listener. registerEvents injects
 * JavaScript that subscribes to each event on the page's vpaidAd object, so that each event calls
 * back into the object exposed as vpaidEvents. The matching @JavascriptInterface method then
 * forwards the event to VPaidEventListener. For the callbacks to resolve, this controller must be
 * exposed to the page under jsNsVpaidEvents, and vpaidAd must already be defined when
 * registerEvents runs.
 */
package ru.valvoro.ctc_android_adsdk.view

import android.webkit.JavascriptInterface
import android.webkit.WebView
import ru.valvoro.extensions.executeJs

/** The JS variable that holds the VPAID ad in the page. */
internal const val vpaidJsVar = "vpaidAd"

/** The JS interface name of the [VPaidView] itself. */
internal const val jsNsVpaidView = "vpaidView"

/** The JS interface name of the [VPaidEventController]. */
internal const val jsNsVpaidEvents = "vpaidEvents"

/**
 * Subscribes to the VPAID ad's events in the page and hands each one on to the listener.
 */
internal class VPaidEventController(private val webView: WebView, private val listener: VPaidEventListener) {

    fun registerEvents() {
        listOf(
            "AdLoaded", "AdSkipped", "AdPaused", "AdError", "AdPlaying", "AdUserClose", "AdStarted",
            "AdVideoStart", "AdVideoFirstQuartile", "AdVideoMidPoint", "AdVideoThirdQuartile", "AdVideoComplete",
            "AdUserAcceptInvitation", "AdUserMinimize", "AdStopped", "AdVolumeChange", "AdImpression"
        ).forEach {
            // Each generated script looks like vpaidAd.subscribe(function() {
            // vpaidEvents.onAdLoaded(); }, 'AdLoaded'), so every name in this list needs a
            // matching no-argument @JavascriptInterface method below.
            webView.executeJs("$vpaidJsVar.subscribe(function() { $jsNsVpaidEvents.on$it(); }, '$it')")
        }
        // AdClickThru is subscribed separately because it carries arguments; String() always hands
        // the bridge text (undefined becomes "undefined") and !! coerces playerHandles to a real
        // boolean.
        webView.executeJs(
            "$vpaidJsVar.subscribe(function(url, id, playerHandles) " +
                    "{ $jsNsVpaidEvents.onAdClickThru(String(url), String(id), !!playerHandles); }, 'AdClickThru')"
        )
    }

    /**
     * These bridge methods run on a WebView background thread, not the main thread, so listener
     * implementations must not touch views directly.
     */
    @JavascriptInterface fun onAdLoaded() = listener.onAdLoaded()
    @JavascriptInterface fun onAdSkipped() = listener.onAdSkipped()
    @JavascriptInterface fun onAdClickThru(url: String?, id: String?, playerHandles: Boolean) =
        listener.onAdClickThru(url, id, playerHandles)
    @JavascriptInterface fun onAdPaused() = listener.onAdPaused()
    @JavascriptInterface fun onAdError() = listener.onAdError()
    @JavascriptInterface fun onAdPlaying() = listener.onAdPlaying()
    @JavascriptInterface fun onAdUserClose() = listener.onAdUserClose()
    @JavascriptInterface fun onAdStarted() = listener.onAdStarted()
    @JavascriptInterface fun onAdVideoStart() = listener.onAdVideoStart()
    @JavascriptInterface fun onAdVideoFirstQuartile() = listener.onAdVideoFirstQuartile()
    @JavascriptInterface fun onAdVideoMidPoint() = listener.onAdVideoMidPoint()
    @JavascriptInterface fun onAdVideoThirdQuartile() = listener.onAdVideoThirdQuartile()
    @JavascriptInterface fun onAdVideoComplete() = listener.onAdVideoComplete()
    @JavascriptInterface fun onAdUserAcceptInvitation() = listener.onAdUserAcceptInvitation()
    @JavascriptInterface fun onAdUserMinimize() = listener.onAdUserMinimize()
    @JavascriptInterface fun onAdStopped() = listener.onAdStopped()
    @JavascriptInterface fun onAdVolumeChange() = listener.onAdVolumeChange()
    @JavascriptInterface fun onAdImpression() = listener.onAdImpression()
}
