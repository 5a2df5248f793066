package ru.valvoro.ctc_android_adsdk.adSettings

import ru.valvoro.models.Ad

/**
 * Steps of unwrapping and playing the ads of one VAST answer; sessionId names the answer.
 */
interface VastProcessingListener {
    fun endPlayingAd(ad: Ad.InLine, vastSessionId: String)
    fun endProcessingAd(ad: Ad.InLine, vastSessionId: String)
    fun gotErrorWhileUnwrap(ad: Ad.Wrapper, error: Throwable, vastSessionId: String)
    fun gotNoBannerWhileUnwrap(ad: Ad.Wrapper, vastSessionId: String)
    fun gotWrapperAd(ad: Ad.Wrapper, vastSessionId: String)
    fun startPlayingAd(ad: Ad.InLine, vastSessionId: String)
}
