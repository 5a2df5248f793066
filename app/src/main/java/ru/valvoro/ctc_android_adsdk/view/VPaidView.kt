/*
 * Hosts a VPAID creative in a WebView inside a full-size black frame and reports its lifecycle to
 * VAST tracking URLs. prepare() builds the WebView, exposes this view and a VPaidEventController
 * to page JavaScript, and loads a generated page that pulls in the creative script. When that page
 * finishes loading without a blocked navigation, startJs() calls initAd, and the creative's events
 * come back through the VPaidEventListener callbacks, which resolve VAST tracking URLs and hit
 * them through NetworkManagerImpl. play() waits on a channel until a skip, user close, stop or
 * error sends to it. Clicks pause the ad and go through the settings' confirmation callback before
 * an external activity is opened.
 */
package ru.valvoro.ctc_android_adsdk.view

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import org.json.JSONObject
import ru.valvoro.core.MulticastDelegate
import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings
import ru.valvoro.ctc_android_adsdk.adSettings.VastSettings
import ru.valvoro.ctc_android_adsdk.network.NetworkManagerImpl
import ru.valvoro.extensions.executeJs
import ru.valvoro.interfaces.AdView
import ru.valvoro.interfaces.adstate.AdMeta
import ru.valvoro.interfaces.adstate.VastAdMeta
import ru.valvoro.models.Extension
import ru.valvoro.models.TrackingEvent
import ru.valvoro.models.VPAIDEvents
import ru.valvoro.models.VPaidModel
import kotlin.coroutines.CoroutineContext

@SuppressLint("ViewConstructor")
internal class VPaidView(context: Context) : FrameLayout(context), AdView,
    VPaidEventListener, CoroutineScope {

    /**
     * Main dispatcher plus this view's own Job; release() cancels it, which also cancels any
     * close() send still waiting in this scope.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + Job()

    /**
     * Set when focus is lost during playback and cleared on the next attach to a window, after
     * pause() has been sent to the creative.
     */
    private var needsToBePaused = false
    /**
     * Set true by AdStarted and AdPlaying and false by AdPaused; the touch listener reads it to
     * decide whether a tap resumes the ad.
     */
    private var isPlaying = false
    private lateinit var webView: WebView
    /**
     * Null when prepare() received settings that are not VastSettings; hitUrl then never forces
     * HTTPS, and showDialog pauses without asking for confirmation.
     */
    private var settings: VastSettings? = null
    override var multicast: MulticastDelegate<AdViewListener> = MulticastDelegate()
    // play() suspends on this channel until the ad is closed
    private var channel: Channel<Boolean> = Channel()
    private lateinit var model: VPaidModel
    private lateinit var eventController: VPaidEventController
    /**
     * Keyed by VPAID event name and built once in prepare(); track() looks names up here to learn
     * which VAST event type they stand for.
     */
    private lateinit var vastEventMap: Map<String, TrackingEvent>
    /**
     * Starts at 0.0, so the first nonzero volume report counts as an unmute.
     */
    private var lastVolume: Double = 0.0

    init {
        setBackgroundColor(Color.parseColor("#000000"))
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if (!hasWindowFocus && isPlaying) {
            needsToBePaused = true
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (needsToBePaused) {
            pause()
            needsToBePaused = false
        }
    }

    /**
     * Data that is not a VPaidModel is ignored and the lateinit fields stay unset, so prepare()
     * must succeed before any other method touches model or webView.
     */
    override fun prepare(data: kotlin.Any?, adSettings: AdSettings) {
        if (data is VPaidModel) {
            model = data
            vastEventMap = generateTrackingEventMap(model.trackingEvents)
            prepareWebView()
            this.settings = adSettings as? VastSettings
            addView(webView)
            // The http base URL gives the inline page a web origin; generateHTML reads model,
            // which is assigned above.
            webView.loadDataWithBaseURL("http://localhost/", generateHTML(model.content), "text/html", null, null)
        }
    }

    override suspend fun getMeta(): AdMeta {
        // No Exclusive extension, or one with a null value, yields false.
        val exclusive = model.extensions.filterIsInstance<Extension.Exclusive>().firstOrNull()
        return VastAdMeta(exclusive?.value ?: false)
    }

    override suspend fun play() {
        channel.receive()
    }

    override fun release() {
        webView.destroy()
        coroutineContext.cancel()
    }

    override fun onAdLoaded() {
        // AdLoaded is the creative's answer to initAd, so startAd is only requested once
        // initialisation has finished.
        webView.executeJs("$vpaidJsVar.startAd()")
    }

    override fun onAdSkipped() {
        model.extensions.filterIsInstance(Extension.SkipAd::class.java)
            .mapNotNull { it.value }
            .forEach { hitUrl(it) }
        track("AdSkipped")
        close()
    }

    override fun onAdClickThru(url: String?, id: String?, playerHandles: Boolean) {
        // When the player is not meant to handle the click, the view does nothing. An empty, null
        // or literal "undefined" URL falls back to the first video click; if that entry or its URL
        // is null, an empty Uri is passed on.
        if (!playerHandles) return
        if (url == "undefined" || url == null || url.isEmpty()) {
            if (this.model.videoClicks.isNotEmpty()) {
                showDialog(this.model.videoClicks.first()?.clickUrl ?: Uri.parse(""))
            }
            return
        }
        showDialog(Uri.parse(url))
    }

    override fun onAdPaused() {
        isPlaying = false
        track("AdPaused")
    }

    override fun onAdError() {
        multicast.invoke { it.onAdError(this) }
        // A failing creative ends play(), so the slot goes on.
        close()
    }

    override fun onAdPlaying() {
        isPlaying = true
        track("AdPlaying")
    }

    override fun onAdUserClose() {
        track("AdUserClose")
        close()
    }

    override fun onAdStarted() {
        isPlaying = true
        // Asks the creative for its volume so onVolumeData records a baseline; a creative that
        // starts at 0.0 produces no mute event.
        webView.executeJs("$jsNsVpaidView.onVolumeData($vpaidJsVar.getAdVolume())")
        track("AdStarted")
    }

    override fun onAdVideoStart() {
        track("AdVideoStart")
    }

    override fun onAdVideoFirstQuartile() {
        track("AdVideoFirstQuartile")
    }

    override fun onAdVideoMidPoint() {
        track("AdVideoMidPoint")
    }

    override fun onAdVideoThirdQuartile() {
        track("AdVideoThirdQuartile")
    }

    override fun onAdVideoComplete() {
        track("AdVideoComplete")
    }

    override fun onAdUserAcceptInvitation() {
        track("AdUserAcceptInvitation")
    }

    override fun onAdUserMinimize() {
        track("AdUserMinimize")
    }

    override fun onAdStopped() {
        close()
    }

    override fun onAdVolumeChange() {
        webView.executeJs("$jsNsVpaidView.onVolumeData($vpaidJsVar.getAdVolume())")
    }

    /**
     * Called by page JavaScript through the bridge registered under jsNsVpaidView, on the
     * WebView's JavaScript bridge thread rather than the main thread.
     */
    @JavascriptInterface
    fun onVolumeData(volume: Double) {
        // Only transitions to or from zero count: 0.5 then 0.0 tracks AdMute, 0.0 then 0.3 tracks
        // AdUnMute, and 0.5 then 0.3 tracks nothing.
        if (lastVolume > 0 && volume == 0.0) {
            track("AdMute")
        }
        if (lastVolume == 0.0 && volume > 0) {
            track("AdUnMute")
        }
        lastVolume = volume
    }

    override fun onAdImpression() {
        // Impressions hit the CustomTracking extension URLs first, then every impression URL in
        // the model; vastEventMap plays no part here.
        val extension = this.model.extensions.filterIsInstance(Extension.CustomTracking::class.java)
            .mapNotNull { it.value }
        val trackingUrls = this.model.impressions.mapNotNull { Uri.parse(it) }
        (extension + trackingUrls).forEach { hitUrl(it) }
    }

    private fun track(eventName: String) {
        // Names with no mapped VAST type are dropped silently. Every tracking event of the found
        // type is then hit, so two start URLs both fire even though the map keeps only one of
        // them.
        val eventType = vastEventMap[eventName]?.type ?: return
        this.model.trackingEvents.filter { it?.type == eventType }.mapNotNull { Uri.parse(it?.trackUrl) }.forEach {
            hitUrl(it)
        }
    }

    @SuppressLint("AddJavascriptInterface", "SetJavaScriptEnabled")
    private fun prepareWebView() {
        webView = WebView((context)).also {
            // The controller is created with the new WebView and registered before any page loads,
            // so both JavaScript bridges exist when startJs runs.
            this.eventController = VPaidEventController(it, this)
            it.addJavascriptInterface(this, jsNsVpaidView)
            it.addJavascriptInterface(eventController, jsNsVpaidEvents)
            it.setBackgroundColor(Color.parseColor("#000000"))
            it.clearCache(true)
            it.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            it.isFocusable = true
            it.isFocusableInTouchMode = true
            it.isScrollContainer = false
            it.isVerticalScrollBarEnabled = false
            it.isHorizontalScrollBarEnabled = false
            it.setInitialScale(1)
            it.id = Math.random().toInt()
            it.webViewClient = webViewClient
            // While not playing, a touch resumes the creative and is consumed; while playing,
            // touches reach the WebView.
            it.setOnTouchListener { _, _ ->
                if (!isPlaying) {
                    resume()
                    return@setOnTouchListener true
                }
                return@setOnTouchListener false
            }
            val settings = it.settings

            settings.javaScriptEnabled = true
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                // Lets the creative start video from startAd without a user tap.
                settings.mediaPlaybackRequiresUserGesture = false
                settings.allowUniversalAccessFromFileURLs = true
                settings.allowFileAccessFromFileURLs = true
            }
            settings.loadWithOverviewMode = true
            settings.useWideViewPort = true
            settings.setAppCacheEnabled(false)
            // Together with clearCache above, this makes each load fetch the creative script
            // again.
            settings.cacheMode = WebSettings.LOAD_NO_CACHE
            settings.setSupportZoom(false)
            settings.domStorageEnabled = true
            settings.allowFileAccess = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) settings.mediaPlaybackRequiresUserGesture = false
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) settings.setSupportMultipleWindows(true)
        }
    }

    /**
     * Every navigation the page attempts is blocked and turned into a confirmation dialog; the
     * flag records that this has happened.
     */
    private val webViewClient: WebViewClient = object : WebViewClient() {

        private var isRedirect: Boolean = false

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            showDialog(Uri.parse(url))
            isRedirect = true
            return true
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            showDialog(request.url)
            isRedirect = true
            return true
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // After any blocked navigation, later page finishes do not run startJs() again, so
            // initAd is not repeated on the same ad object.
            if (!isRedirect) {
                startJs()
            }
        }
    }

    private fun hitUrl(uri: Uri) {
        // Missing settings or a null forceHttps both mean false.
        val forceHttps = this.settings?.forceHttps == true
        NetworkManagerImpl.touch(uri, forceHttps)
    }

    private fun openLink(uri: Uri) {
        // AddClick URLs are hit before checking whether any activity can open the link, so they
        // fire even when nothing is launched.
        model.extensions.filterIsInstance(Extension.AddClick::class.java).forEach {
            hitUrl(it.value)
        }
        val intent = (Intent(Intent.ACTION_VIEW)).apply {
            data = uri
        }
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
            // CloseAct is only honoured after an activity was actually started; stopAd then leads
            // to AdStopped and close().
            val needExit = model.extensions.filterIsInstance(Extension.CloseAct::class.java).firstOrNull()
            if (needExit?.value == true) {
                stop()
            }
        }
    }

    private fun showDialog(uri: Uri) {
        // The ad is paused first so it holds while the confirmation is shown; true opens the link
        // and false resumes. Without a confirmation callback the ad stays paused.
        pause()
        this.settings?.adShowConfirmation?.invoke { if (it) openLink(uri) else resume() }
    }

    private fun startJs() {
        // Order matters: the ad object must exist and events must be registered before initAd, or
        // an early AdLoaded would have no listener.
        webView.executeJs("var $vpaidJsVar = window.getVPAIDAd()")
        eventController.registerEvents()
        // Spaces, newlines and tabs are removed everywhere in the creative data, including inside
        // its values; JSONObject.quote then escapes it as a JavaScript string literal.
        val creativeData = this.model.parameters.creativeData.filterNot { it == ' ' || it == '\n' || it == '\t' }
        webView.executeJs("var creativeData = { AdParameters: ${JSONObject.quote(creativeData)}}")
        webView.executeJs(
            """var environmentVars = { 
            slot: document.getElementById('vpaid-slot'),
            videoSlot: document.getElementById('video-slot')
            }"""
        )
        // With width 640 and height 360 this becomes initAd(640,360,<bitrate>,"<view
        // mode>",creativeData,environmentVars), using the globals defined just above.
        val initAd = "$vpaidJsVar.initAd(" +
                "${this.model.parameters.width}," +
                "${this.model.parameters.height}," +
                "${this.model.parameters.bitrate}," +
                "\"${this.model.parameters.vpaidViewMode.value}\"," +
                "creativeData," +
                "environmentVars)"
        webView.executeJs(initAd)
    }

    private fun close() {
        // Channel() is a rendezvous channel, so the send suspends until play() receives. Each
        // close needs its own receive; a second close, such as an error followed by stop, stays
        // suspended until release() cancels the scope.
        launch(Dispatchers.Default) {
            channel.send(true)
        }
    }

    private fun pause() {
        webView.executeJs("$vpaidJsVar.pauseAd()")
    }

    private fun resume() {
        webView.executeJs("$vpaidJsVar.resumeAd()")
    }

    private fun stop() {
        webView.executeJs("$vpaidJsVar.stopAd()")
    }

    private fun generateTrackingEventMap(listTrackingEvent: List<TrackingEvent?>): Map<String, TrackingEvent> {
        // Later events of the same type overwrite earlier ones; null entries, null types and types
        // not listed below are skipped. The keys must match the names that track() is called with.
        val result: MutableMap<String, TrackingEvent> = mutableMapOf()

        listTrackingEvent.filterNotNull().forEach {
            val eventType = it.type ?: return@forEach
            val eventTitle = when (eventType) {
                TrackingEvent.EventType.creativeView -> VPAIDEvents.AD_STARTED
                TrackingEvent.EventType.skip -> VPAIDEvents.AD_SKIPPED
                TrackingEvent.EventType.start -> VPAIDEvents.AD_VIDEO_START
                TrackingEvent.EventType.firstQuartile -> VPAIDEvents.AD_VIDEO_FIRST_QUARTILE
                TrackingEvent.EventType.midpoint -> VPAIDEvents.AD_VIDEO_MID_POINT
                TrackingEvent.EventType.thirdQuartile -> VPAIDEvents.AD_VIDEO_THIRD_QUARTILE
                TrackingEvent.EventType.complete -> VPAIDEvents.AD_VIDEO_COMPLETE
                TrackingEvent.EventType.acceptInvitation -> VPAIDEvents.AD_USER_ACCEPT_INVITATION
                TrackingEvent.EventType.collapse -> VPAIDEvents.AD_USER_MINIMIZE
                TrackingEvent.EventType.close -> VPAIDEvents.AD_USER_CLOSE
                TrackingEvent.EventType.pause -> VPAIDEvents.AD_PAUSED
                TrackingEvent.EventType.resume -> VPAIDEvents.AD_PLAYING
                TrackingEvent.EventType.mute -> VPAIDEvents.AD_MUTE
                TrackingEvent.EventType.unmute -> VPAIDEvents.AD_UNMUTE
                else -> return@forEach
            }

            result[eventTitle] = it
        }

        return result.toMap()
    }

    /**
     * The creative URL goes straight into the script src. For 640 by 360, the slot is 56.25vw high
     * and at most about 177.78vh wide, so it keeps 16:9 and is centred by the absolute positioning
     * with auto margins.
     */
    private fun generateHTML(script: String) = """
        <html>
            <head>
                <script src="$script"></script>
                <meta name="viewport" content="width=device-width
                    height=device-height
                    initial-scale=1.0, 
                    maximum-scale=1.0, 
                    user-scalable=no"></meta>
                <style>
                    html {
                      position: relative;
                      display: inline-block;
                    }
                    body {
                        background: black;
                        position: relative;
                        display: block;
                        width: 100%;
                        height: 100%;
                        vertical-align: middle;
                        text-align: center;
                        margin: 0;
                    }
                    #vpaid-slot, #vpaid-slot > * {
                        width: 100vw !important;
                        height: ${100.0 * model.parameters.height / model.parameters.width}vw !important; 
                        max-height: 100vh !important;
                        max-width: ${100.0 * model.parameters.width / model.parameters.height}vh !important; 
                        margin: auto;
                        position: absolute;
                        top:0;bottom:0;
                        left:0;right:0;
                    }
                </style>
            </head>
            <body>
                <div id="vpaid-slot">
                     <video playsinline id="video-slot"></video>
                </div>
            </body>
        </html>
    """
}
