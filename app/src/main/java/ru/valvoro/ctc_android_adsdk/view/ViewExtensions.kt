/*
 * Helpers for hiding views and decoding HTML entities.
 */
package ru.valvoro.ctc_android_adsdk.view

import android.text.Html
import android.view.View

fun View.setVisibleOrGone(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * The string is parsed as HTML, so tags are dropped as well: "a &amp; <b>b</b>" gives "a & b".
 */
fun String.decodeHtmlEntities(): String = Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY).toString()
