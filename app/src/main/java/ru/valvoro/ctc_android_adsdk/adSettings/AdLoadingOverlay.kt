package ru.valvoro.ctc_android_adsdk.adSettings

import android.view.View

/**
 * A view shown while an ad loads.
 */
interface AdLoadingOverlay {
    val view: View?
    fun startLoadingAnimation()
    fun endLoadingAnimation()
}
