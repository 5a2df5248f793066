package ru.valvoro.ctc_android_adsdk.view

import ru.valvoro.ctc_android_adsdk.adSettings.MraidSettings
import ru.valvoro.ctc_android_adsdk.mraid.MraidView
import ru.valvoro.models.Ad

/**
 * The casts throw unless currentAdView is an MraidView and settings a non-null MraidSettings. The
 * listener's start and end calls bracket play.
 */
internal suspend fun VASTHolderView.launchMraid3(html: String, ad: Ad.InLine) =
    (currentAdView as MraidView)
        .prepare(html, settings as MraidSettings)
        .let { settings?.vastProcessingListener?.startPlayingAd(ad, sessionId) }
        .also { currentAdView?.play() }
        .let { settings?.vastProcessingListener?.endPlayingAd(ad, sessionId) }
