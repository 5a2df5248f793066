/*
 * Declares the ad network contract and a helper that turns HTTP URLs into HTTPS.
 */
package ru.valvoro.ctc_android_adsdk.network

import android.net.Uri

/**
 * Loads ad documents and hits tracking URLs.
 */
interface NetworkManager {
    suspend fun getData(urlStr: String, forceHttps: Boolean): String

    fun touch(uri: Uri, forceHttps: Boolean)
}

internal fun String.toHttpsScheme(): String =
    if (startsWith("http://")) "https://" + removePrefix("http://") else this
