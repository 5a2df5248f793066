package ru.valvoro.ctc_android_adsdk.view

import ru.valvoro.models.VPaidModel

/**
 * With null settings, prepare is skipped, yet play still runs.
 */
internal suspend fun VASTHolderView.launchVPaidView3(vpaidModel: VPaidModel) =
    settings
        ?.let { (currentAdView as VPaidView).prepare(vpaidModel, it) }
        .let { currentAdView?.play() }
