/*
 * Converts between dp and pixels using the screen density, and reads a raw resource into a string.
 */
package ru.valvoro.extensions

import android.content.Context
import androidx.annotation.RawRes

fun Context.dp2Px(dp: Int): Float {
    val density = resources.displayMetrics.density
    // At density 2.0, 16 dp gives 32.0 px.
    return dp * density
}

fun Context.px2Dp(px: Int): Float {
    val density = resources.displayMetrics.density
    return px / density
}

fun Context.readRaw(@RawRes resourceId: Int): String {
    return resources.openRawResource(resourceId).bufferedReader().use {
        it.readText()
    }
}
