/*
 * Extends AdSettings with what showing an MRAID creative needs: an activity context read on demand
 * that may be null, the native features offered, changeable state, placement and full-screen
 * flags, and handlers for opening URLs and videos.
 */
package ru.valvoro.ctc_android_adsdk.adSettings

import android.content.Context
import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.MraidState
import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.PlacementType
import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.SupportedNativeFeature

/**
 * Settings an MRAID creative is shown with; adState follows the creative's state.
 */
interface MraidSettings : AdSettings {
    val activityContext: () -> Context?
    val supportedFeature: Array<SupportedNativeFeature>
    var adState: MraidState
    var forceFullScreen: Boolean
    var placementType: PlacementType
    val showUrlHandler: (String) -> Unit
    val playVideoHandler: (String) -> Unit
}
