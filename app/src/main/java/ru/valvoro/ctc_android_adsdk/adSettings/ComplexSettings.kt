/*
 * Bundles every MRAID and VAST ad option into one class whose constructor properties carry the
 * values, so only inlineView and activityContext must be supplied and the rest have defaults. By
 * default all three media file types are accepted, the ad starts in the loading MRAID state with
 * inline placement, video playback is a no-op, and no listeners, overlays or confirmation dialog
 * are set. The properties declared with var (view, context, state, full screen, placement and
 * confirmation) can be reassigned after construction.
 */
package ru.valvoro.ctc_android_adsdk.adSettings

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.MraidState
import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.PlacementType
import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.SupportedNativeFeature
import ru.valvoro.models.AdMediaFileType
import ru.valvoro.models.RollType

class ComplexSettings(
    override var inlineView: () -> ViewGroup,
    override var activityContext: () -> Context?,
    override val adLoadingCallback: ((type: RollType, valvoroErrorCode: Int, message: String) -> Unit)? = null,
    override val supportedFeature: Array<SupportedNativeFeature> = arrayOf(),
    override val fileTypes: Array<AdMediaFileType> = arrayOf(
        AdMediaFileType.VPAID,
        AdMediaFileType.VIDEO,
        AdMediaFileType.MRAID
    ),
    override var adState: MraidState = MraidState.loading,
    override var forceFullScreen: Boolean = false,
    override var placementType: PlacementType = PlacementType.inline,
    override val showUrlHandler: (String) -> Unit = { url ->
        Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
            // A new task flag is set because activityContext may return a context that is not an
            // Activity, and Android requires this flag to start an activity from such a context.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // The context lambda is called on each click, so if it returns null no browser intent
            // is launched.
            run { activityContext()?.startActivity(this) }
        }
    },
    override val playVideoHandler: (String) -> Unit = { },
    override val customQueryParams: () -> Map<String, String> = { emptyMap() },
    override val vastProcessingListener: VastProcessingListener? = null,
    override val vastTrackingListener: VastViewOverlayTrackingListener? = null,
    override val adLoadingOverlayProducer: (() -> AdLoadingOverlay)? = null,
    override val forceHttps: Boolean = false,
    override val isTvPlayer: Boolean = false,
    override var adShowConfirmation: (((Boolean) -> Unit) -> Unit)? = null,
    override val vastViewOverlayProducer: (() -> VastViewOverlay)? = null,
) : MraidSettings, VastSettings
