/*
 * Shows HTML ad markup in a WebView inside this FrameLayout and handles navigations the ad script
 * makes to special URLs as commands, picked by the URL authority (open, close, playVideo and
 * others). prepare() must run before play(): it builds the WebView, wraps it in a
 * JavaScriptInjector and loads the markup. When the page finishes loading, screen size, sizes,
 * position and state are pushed into the page. play() adds the WebView and suspends until close()
 * sends on the channel or release() cancels the job.
 */
package ru.valvoro.ctc_android_adsdk.mraid

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.valvoro.core.MulticastDelegate
import ru.valvoro.ctc_android_adsdk.R
import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings
import ru.valvoro.ctc_android_adsdk.adSettings.MraidSettings
import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.MraidState
import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.PlacementType
import ru.valvoro.ctc_android_adsdk.view.AdViewListener
import ru.valvoro.extensions.px2Dp
import ru.valvoro.interfaces.AdView

class MraidView(context: Context):FrameLayout(context), AdView{

    /**
     * A rendezvous channel with no buffer: the send in close() suspends until the receive inside
     * job takes it.
     */
    val chanel: Channel<Boolean> = Channel()

    // Completes once close() sends a value to the channel
    private val job: Job by lazy { GlobalScope.launch { chanel.receive() } }

    /**
     * Listeners here get onAdFinished from closeFromDefault.
     */
    override val multicast: MulticastDelegate<AdViewListener> = MulticastDelegate()
    private var adData: String= ""
    /**
     * An "open" command sets this to false, so the next "close" only resets it to true; a second
     * "close" then really closes.
     */
    private var readyToClose = true
    /**
     * Set in prepare(); adState reads it, so touching adState before prepare() throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mraidSettings: MraidSettings
    private lateinit var jsInjector: JavaScriptInjector
    private lateinit var webView: WebView
    private var viewLayoutParams: ViewGroup.LayoutParams? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_mraid_v, this, true)
        layoutParams=LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        id=(Math.random()).toInt()
    }

    override suspend fun getMeta(): MraidMeta {
        return MraidMeta()
    }

    /**
     * The parent's width and height, converted with px2Dp; each side is 0 when there is no
     * ViewGroup parent.
     */
    private fun getSelfSize(): Size = Size(context.px2Dp((parent as? ViewGroup)?.width ?: 0).toInt(),
            context.px2Dp((parent as? ViewGroup)?.height ?: 0).toInt())

    /**
     * The setter also pushes the new state to the page. prepare() writes mraidSettings.adState
     * directly, so the page learns that state only from onPageFinished.
     */
    private var adState: MraidState
        get()= mraidSettings.adState
        set(value) {
            mraidSettings.adState=value
            jsInjector.setState(value)
        }

    private var isActionBarShowing = false

    /**
     * The default display's size, converted to dp with px2Dp.
     */
    private fun getDisplaySize(): Size {
        val windowManager = this.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        return Size(context.px2Dp(size.x).toInt(), context.px2Dp(size.y).toInt())
    }

    override fun onDetachedFromWindow() {
        // Removes the WebView along with any inflated children when the view leaves the window.
        removeAllViews()
        super.onDetachedFromWindow()
    }

    private fun injectMraid() {
        // The asset base URL lets relative paths in the markup resolve against app assets;
        // allowFileAccess is enabled for this.
        webView.loadDataWithBaseURL("file:///android_asset/", adData, "text/html", null, null)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun prepareWebView() {

        // A new WebView is built on every prepare() call.
        webView = WebView(context)

        webView.clearCache(true)
        webView.layoutParams= LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        webView.isFocusable= true
        webView.isFocusableInTouchMode= true
        webView.isScrollContainer= false
        webView.isVerticalScrollBarEnabled= false
        webView.isHorizontalScrollBarEnabled= false
        webView.webViewClient = AdSdkWebViewClient()
        webView.id=((Math.random())).toInt()
        val settings  = webView.settings
        settings.javaScriptEnabled = true
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            settings.mediaPlaybackRequiresUserGesture = false;
            settings.allowUniversalAccessFromFileURLs = false
            settings.allowFileAccessFromFileURLs = false
        }
        settings.setAppCacheEnabled(true);
        // Together with clearCache(true), content is loaded from the network rather than the
        // cache.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE;
        settings.setSupportZoom(false)
        settings.domStorageEnabled = true
        settings.allowFileAccess = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.mediaPlaybackRequiresUserGesture = false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            settings.setSupportMultipleWindows(true);
        }

    }

    /**
     * Order matters: the WebView must exist before the injector wraps it, and both must exist
     * before loading, because onPageFinished uses jsInjector. A data value that is null or not a
     * String throws on the cast.
     */
    override fun prepare(data: Any?, adSettings: AdSettings) {
        adData=data as String
        mraidSettings=adSettings as MraidSettings
        prepareWebView()
        jsInjector=JavaScriptInjector(webView)
        injectMraid()
        mraidSettings.adState= MraidState.default
    }

    override fun release() {
        // Cancelling job also ends its pending receive, which lets a suspended play() return from
        // join().
        if (::webView.isInitialized) webView.destroy()
        job.cancel()
    }

    /**
     * The WebView is added on the main thread only in the default, expanded or resized state; then
     * play() waits until job completes.
     */
    override suspend fun play() {
        withContext(Dispatchers.Main) {
            if (adState==MraidState.default || adState==MraidState.expanded || adState==MraidState.resized) {
                addView(webView)
            }
        }
        job.join()
    }


    private fun open(url: String) {
        // Nothing happens when adShowConfirmation is null; the URL is handled only when the user
        // confirms.
        mraidSettings.adShowConfirmation?.invoke(){ confirm ->
            if (confirm) {
                mraidSettings.showUrlHandler(url)
            }
        }
    }

    private fun close() {
        // A loading state, or a default state outside an interstitial, closes from default. An
        // interstitial in default state goes to closeFromExpanded, resized goes to
        // closeFromResize, and hidden falls to closeFromDefault.
        when {
            adState == MraidState.loading ||
                    (adState==MraidState.default && mraidSettings.placementType != PlacementType.interstitial)
            -> closeFromDefault()
            adState != MraidState.hidden ->
                when (adState) {
                    MraidState.default, MraidState.expanded -> closeFromExpanded()
                    MraidState.resized -> closeFromResize()
                    else -> {}
                }

            else -> closeFromDefault()
        }
        // Sent in every case, which completes job and releases play().
        GlobalScope.launch { chanel.send(false) }
    }

    private fun closeFromDefault() {
        webView.stopLoading()
        // Setting hidden also pushes that state to the page.
        adState = MraidState.hidden
        if (webView.parent != null) {
            (webView.parent as ViewGroup).removeAllViews()
        }
        // Only this close path notifies listeners.
        multicast.invoke { listener->
            listener.onAdFinished(this)
        }
    }

    private fun closeFromExpanded() {

    }

    private fun closeFromResize() {

    }

    private fun setOrientationProperties(forceOrientation: String?) {
        // A null value counts as "none", and unknown strings map to unspecified; activityContext()
        // must return an Activity for the cast.
        val orientation: Int = when (forceOrientation ?: "none") {
            "none"-> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            "landscape"->ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            "portrait"->ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            else->ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
        ((mraidSettings.activityContext() as Activity)).requestedOrientation=orientation
    }

    inner class AdSdkWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // A command is chosen by authority; for example a URL with authority "open" and a url
            // query parameter opens that link.
            val uri=Uri.parse(url)
            when (uri.authority) {
                "playVideo"-> {
                    // A missing url parameter is passed on as an empty string.
                    mraidSettings.playVideoHandler(uri.getQueryParameter("url")?:"")
                    return true
                }
                "expand" ->return true
                "createCalendarEvent"-> return true
                "open"->{
                    readyToClose = false
                    // Returning false when url is missing lets the WebView load the URL itself.
                    return uri.getQueryParameter("url")?.let {
                        open(it)
                        true
                    } ?: false
                }
                "close"-> {
                    if (readyToClose) {
                        close()
                        return true
                    }
                    readyToClose=true
                    return true
                }
                "setOrientationProperties"-> return true
            }
            // Any other authority loads as normal navigation.
            return false
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            webView.visibility = View.VISIBLE
            super.onPageFinished(view, url)
            // Properties are set before fireReadyEvent, so they are in place when the ready event
            // fires. Screen and expand sizes both use the display size; max size and both
            // positions use the parent size at origin 0,0.
            jsInjector.setPlacementType(mraidSettings.placementType)
            jsInjector.setSupportedFeature(*mraidSettings.supportedFeature)
            jsInjector.setState(adState)
            jsInjector.setScreenSize(getDisplaySize())
            jsInjector.setMaxSize(getSelfSize())
            jsInjector.setExpandSize(getDisplaySize())
            jsInjector.setCurrentPosition(AdPosition(0, 0, getSelfSize()))
            jsInjector.setDefaultPosition(AdPosition(0, 0, getSelfSize()))
            jsInjector.fireReadyEvent()
            jsInjector.fireViewableChangeEvent(true)
        }

    }



}
