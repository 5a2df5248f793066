/*
 * Removes a view from its parent, if that parent is a ViewGroup.
 */
package ru.valvoro.ctc_android_adsdk

import android.view.View
import android.view.ViewGroup

/**
 * A null receiver or a non-ViewGroup parent does nothing and returns null.
 */
internal fun View?.detachFromParent() = (this?.parent as? ViewGroup)?.removeView(this)
