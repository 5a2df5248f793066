/*
 * Drives the mraid JavaScript object inside a WebView from native code. Each public method builds
 * one JavaScript statement as a string and passes it to injectJavaScript, which is the only place
 * that touches the WebView. Setters and event methods fire and forget. Getters pass a callback
 * that receives the raw result string of the evaluated expression. The page must already define a
 * global mraid object with the called functions, since every statement calls into it directly.
 */
package ru.valvoro.ctc_android_adsdk.mraid

import android.os.Build
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView

import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.AdOrientationProperties
import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.MraidState
import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.PlacementType
import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.SupportedNativeFeature

class JavaScriptInjector(private val webView: WebView) {

    private val TAG = "JavaScriptInjector"

    fun getState(callback: (MraidState) -> Unit){
        // evaluateJavascript returns the result JSON-encoded, so a string comes back wrapped in
        // double quotes. Those are stripped before valueOf, which needs an exact constant name and
        // throws otherwise.
        injectJavaScript("mraid.getState();"){ callback(MraidState.valueOf(it.removeSurrounding("\""))) }
    }

    /**
     *  current mraid state [MraidState]
     */
    @JavascriptInterface
    fun setState(state: MraidState){
        Log.d(TAG, "changeState: "+ state.name)
        // The state is written through its string form inside single quotes, so the JavaScript
        // side receives a string argument.
        injectJavaScript("mraid.fireStateChangeEvent('$state');")
    }

    /**
     *  max webview size [Size]
     */
    fun setMaxSize(size: Size) {
        Log.d(TAG, "maxSize: width = ${size.width}-height = ${size.height}")
        // For example, Size(320, 50) becomes mraid.setMaxSize(320,50);.
        injectJavaScript("mraid.setMaxSize(${size.width},${size.height});")
    }

    fun getMaxSize(callback: ((String) -> Unit)?) {
        // The callback gets the unparsed JSON text of whatever mraid.getMaxSize returns.
        injectJavaScript("mraid.getMaxSize();", callback)
    }

    fun getVersion(callback: ((String) -> Unit)?) {
        injectJavaScript("mraid.getVersion();", callback)
    }

    /**
     *  open url via mraid
     */
    fun open(url: String) {
        injectJavaScript("mraid.open('$url');")
    }

    fun close() {
        injectJavaScript("mraid.close();")
    }

    /**
     *  make banner full screen
     */
    fun expand(url: String = "") {
        injectJavaScript("mraid.expand('$url');")
    }

    /**
     *  set content placement type [PlacementType]
     */
    fun setPlacementType(type: PlacementType) {
        injectJavaScript("mraid.setPlacementType('$type');")
    }

    /**
     *  set mraid current banner position
     */
    fun setCurrentPosition(position: AdPosition) {
        // Arguments go in the order left, top, width, height. For example, AdPosition(0, 100,
        // Size(320, 50)) gives mraid.setCurrentPosition(0, 100, 320, 50);.
        injectJavaScript("mraid.setCurrentPosition(${position.left}, ${position.top}, ${position.size.width}, ${position.size.height});")
    }

    /**
     *  get mraid current banner position
     */
    fun getCurrentPosition(callback: ((String) -> Unit)?) {
        injectJavaScript("mraid.getCurrentPosition();", callback)
    }

    /**
     *  set mraid default banner position
     */
    fun setDefaultPosition(position: AdPosition) {
        injectJavaScript("mraid.setDefaultPosition(${position.left}, ${position.top}, ${position.size.width}, ${position.size.height});")
    }

    /**
     *  send mraid ready event
     */
    fun fireReadyEvent() {
        injectJavaScript("mraid.fireReadyEvent();")
    }

    /**
     *  set mraid orientation props
     */
    fun setOrientationProperties(prop: AdOrientationProperties) {
        // prop is inserted through its toString, so that text must itself be a valid JavaScript
        // expression.
        injectJavaScript("mraid.setOrientationProperties($prop)")
    }

    fun setExpandSize(size: Size) {
        injectJavaScript("mraid.setExpandSize(${size.width}, ${size.height});")
    }

    fun setInfoLogLvl() {
        injectJavaScript("mraid.logLevel = mraid.LogLevelEnum.INFO;")
    }

    /**
     *  tell mraid whether the ad is viewable
     */
    fun fireViewableChangeEvent(isViewable: Boolean) {
        // A Kotlin Boolean prints as true or false, which are valid JavaScript literals.
        injectJavaScript("mraid.fireViewableChangeEvent($isViewable);")
    }

    fun setScreenSize(size: Size) {
        injectJavaScript("mraid.setScreenSize(${size.width}, ${size.height});")
    }

    fun setSupportedFeature(vararg features: SupportedNativeFeature) {
        // Each feature is injected as a separate statement and only ever marked true. An empty
        // vararg injects nothing.
        features.forEach {
            injectJavaScript("mraid.setSupports('${it.mraidName}', true);")
        }
    }

    private fun injectJavaScript(javaScripCommand: String, callback: ((String) -> Unit)? = null) {
        // evaluateJavascript exists only from KitKat (API 19) on, so older devices fall back to
        // loadUrl.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(javaScripCommand) {
                // The callback runs before logging, on the WebView's callback thread.
                callback?.invoke(it)
                Log.d(
                    TAG,
                    "mraid javascript = $it"
                )
            }
        } else {
            // A javascript: URL returns no result, so any callback is dropped on this path.
            webView.loadUrl("javascript: $javaScripCommand")
        }
    }
}
