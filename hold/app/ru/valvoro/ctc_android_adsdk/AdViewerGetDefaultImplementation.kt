package ru.valvoro.ctc_android_adsdk

import android.app.AlertDialog
import android.content.Context

private class AdViewerGetDefaultImplementation(private val context: Context) : (((Boolean) -> Unit) -> Unit) {
    /**
     * The callback gets true for the positive button and false for the negative; cancelling
     * without either calls nothing.
     */
    override fun invoke(callback: (Boolean) -> Unit) {
        AlertDialog.Builder(context)
            .setTitle(R.string.go_to_ad_site)
            .setPositiveButton(R.string.ad_dialog_positive) { _, _ -> callback.invoke(true) }
            .setNegativeButton(R.string.ad_dialog_negative) { _, _ -> callback.invoke(false) }
            .create().show()
    }
}
