package ru.welsavia.channelone.tv1player.util

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import ru.welsavia.channelone.tv1player.ValvoroSDK

/**
 * Tells a TV from other devices by the UI mode of the app's context.
 */
object DeviceChecker {
    @JvmStatic
    fun isTv(): Boolean {
        val uiModeManager = ValvoroSDK.getInstance()?.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
        return uiModeManager?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
    }
}
