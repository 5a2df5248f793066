/*
 * Sends plain HTTP(S) requests for the SDK. getData suspends the caller while it reads a whole
 * response body as text. touch sends a request on GlobalScope and discards the body. When
 * forceHttps is set, both first rewrite the address with toHttpsScheme.
 */
package ru.valvoro.ctc_android_adsdk.network

import android.net.Uri
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import kotlin.io.readText
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal object NetworkManagerImpl : NetworkManager {
    override suspend fun getData(urlStr: String, forceHttps: Boolean): String {
        val url = URL(if (forceHttps) { urlStr.toHttpsScheme() } else { urlStr })
        with(url.openConnection() as HttpURLConnection) {
            try {
                // Reads the full body into memory. An error status makes inputStream throw, and
                // that exception reaches the caller after disconnect runs.
                return inputStream.bufferedReader().readText()
            } finally {
                disconnect()
            }
        }
    }

    override fun touch(uri: Uri, forceHttps: Boolean) {
        // Uri.EMPTY stands for no address, so nothing is sent.
        if (Uri.EMPTY != uri) {
            // The caller neither waits nor sees failures, because the outer catch swallows every
            // exception.
            GlobalScope.launch {
                try {
                    val url = if (forceHttps) { uri.toString().toHttpsScheme() } else { uri.toString() }
                    with(URL(url).openConnection() as HttpURLConnection) {
                        try {
                            connect()
                            // The body is read to the end so the request completes, but its
                            // content is not used.
                            inputStream.use {
                                BufferedReader(InputStreamReader(it)).use { br ->
                                    while (br.readLine() != null) continue
                                }
                            }
                        } finally {
                            disconnect()
                        }
                    }
                } catch (exception: Exception) {
                    // ignore
                }
            }
        }
    }
}
