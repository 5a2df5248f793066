/*
 * Adds VAST-only options to AdSettings: the accepted media file types, optional processing and
 * tracking listeners, and optional factories for the loading overlay and the view overlay.
 */
package ru.valvoro.ctc_android_adsdk.adSettings

import android.view.ViewGroup
import ru.valvoro.models.AdMediaFileType

interface VastSettings : AdSettings {
    val fileTypes: Array<AdMediaFileType>

    val vastProcessingListener: VastProcessingListener?

    val vastTrackingListener: VastViewOverlayTrackingListener?

    val adLoadingOverlayProducer: (() -> AdLoadingOverlay)?

    override val inlineView: () -> ViewGroup

    val isTvPlayer: Boolean // if adSdk is used on Android TV or not
    val vastViewOverlayProducer: (() -> VastViewOverlay)?
}
