/*
 * Chooses and builds an ad content provider for an ad URL. When the query has both yad_pageid and
 * yad_impid, externalProvider loads a VMAP through the SDK loaders. It then picks the ad break
 * whose source id matches yad_impid, requests that break's VAST and parses it. Otherwise
 * ownProvider fetches the URL and tries VAST first, then MRAID. A failure in the external path
 * falls back to ownProvider, and a null from either path becomes NoBannerContentProvider.
 */
package com.yandex.mobile.ads.video

import android.content.Context
import android.net.Uri
import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings
import ru.valvoro.ctc_android_adsdk.adcontentproviders.MraidContentProvider
import ru.valvoro.ctc_android_adsdk.adcontentproviders.NoBannerContentProvider
import ru.valvoro.ctc_android_adsdk.adcontentproviders.VASTContentProvider
import ru.valvoro.ctc_android_adsdk.network.NetworkManagerImpl
import ru.valvoro.interfaces.AdContentProvider
import ru.valvoro.interfaces.AdViewerPreProcessor
import com.yandex.mobile.ads.video.models.ad.VideoAd
import com.yandex.mobile.ads.video.models.vmap.Vmap
import org.w3c.dom.Node
import org.xml.sax.InputSource
import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class ValvoroAdViewerPreProcessorImpl(
    val context: Context,
    private val settings: AdSettings
) : AdViewerPreProcessor {
    override suspend fun preprocess(fromUrl: String): AdContentProvider<*>? {
        val provider = if (hasYandexProviderParams(fromUrl)) {
            externalProvider(fromUrl)
        } else {
            ownProvider(fromUrl, settings.forceHttps)
        }

        // Null from either branch means nothing usable was built, so callers receive
        // NoBannerContentProvider instead and preprocess never returns null.
        return provider ?: NoBannerContentProvider
    }

    private fun hasYandexProviderParams(url: String): Boolean {
        val params = parseParams(url)
        // Both keys must be present, but their values may be empty, because parseParams maps a
        // valueless parameter to an empty string. For example, a query with only yad_pageid=7
        // selects ownProvider.
        return params.containsKey("yad_pageid") && params.containsKey("yad_impid")
    }

   private suspend fun ownProvider(url: String, forceHttps: Boolean): AdContentProvider<*>? = try {
        val data = NetworkManagerImpl.getData(url, forceHttps)
        // The elvis chain hands the raw data to MRAID only when VAST returns null. If toXml throws
        // on data that is not well-formed XML, the catch returns null and MRAID is not tried.
        VASTContentProvider.create(data.toXml(), context) ?: MraidContentProvider.create(data, context)
    } catch (e: Exception) {
        null
    }

     private suspend fun externalProvider(url: String): AdContentProvider<*>? {
         val params = parseParams(url)
         val pageId = params["yad_pageid"] ?: return null
         // Returning null here makes preprocess substitute NoBannerContentProvider.
         val impId = params["yad_impid"] ?: return null

         val source = object : VideoAdLoader.OnVideoAdLoadedListener() {
             // Each continuation is assigned inside its suspendCoroutine block before the load
             // starts, so the callbacks can resume the suspended getContent.
             private lateinit var vastContinuation: Continuation<ByteArray>
             private lateinit var vmapContinuation: Continuation<Vmap>
             private val vMapLoader = VmapLoader(context)
            private val vMapRequestConfiguration = VmapRequestConfiguration.Builder(pageId).build()
            private val videoLoader = VideoAdLoader(context)

            init {
                // Registering in init attaches this object's callbacks to videoLoader before
                // getContent issues any request.
                videoLoader.setOnVideoAdLoadedListener(this)
            }

             suspend fun getContent(): String {
                // Suspends until the VMAP listener resumes with the loaded Vmap or with an
                // exception carrying the error description.
                val vmap = suspendCoroutine<Vmap> { continuation ->
                     vmapContinuation = continuation
                    vMapLoader.setOnVmapLoadedListener(object : VmapLoader.OnVmapLoadedListener() {
                        override fun onVmapFailedToLoad(error: VmapError) {
                            vmapContinuation.resumeWithException(Exception(error.description))
                        }

                        override fun onVmapLoaded(vmap: Vmap) {
                            vmapContinuation.resume(vmap)
                        }
                    })
                     vMapLoader.loadVmap(context, vMapRequestConfiguration)
                }
                     // first throws when no ad break's source id equals impId. That exception
                     // leaves getContent and reaches the catch below, which falls back to
                     // ownProvider.
                     val adBreak = vmap.adBreaks.first {
                         it.adSource.id == impId
                     }

                val bs = suspendCoroutine<ByteArray> { continuation ->
                     vastContinuation = continuation
                     // An exception from building the configuration or starting the load resumes
                     // the continuation with it, so getContent fails instead of waiting for a
                     // callback.
                     try {
                         val configuration =
                             VastRequestConfiguration.Builder(adBreak).setParameters(params).build()
                         videoLoader.loadAd(context, configuration)
                     } catch (e: Exception) {
                         continuation.resumeWithException(e)
                     }
                }

                return String(bs, Charsets.UTF_8)
             }

             // The parsed ads are ignored, because the raw response in onRawVideoAdLoaded is what
             // resumes getContent.
             override fun onVideoAdLoaded(vasts: List<VideoAd>) {
            }

            override fun onRawVideoAdLoaded(response: String?) {
                super.onRawVideoAdLoaded(response)
                // A null raw response becomes an exception, which also leads to the ownProvider
                // fallback.
                if (response == null) {
                    vastContinuation.resumeWithException(Exception("Empty response"))
                } else {
                    // toByteArray encodes as UTF-8, which matches the decode in getContent, so the
                    // text survives the round trip.
                    val bytes: ByteArray = response.toByteArray()
                    vastContinuation.resume(bytes)
                }
            }

             override fun onVideoAdFailedToLoad(error: VideoAdError) {
                 vastContinuation.resumeWithException(Exception(error.description))
             }
         }

         return try {
             val responseString = source.getContent()
             // A null from create here is not an exception, so it skips the fallback and ends as
             // NoBannerContentProvider.
             VASTContentProvider.create(responseString.toXml(), context)
         } catch (e: Exception) {
             // Fall back to loading the URL directly when the Yandex path fails
             ownProvider(url, settings.forceHttps)
         }
    }

    private fun parseParams(url: String): Map<String, String> {
        val uri = Uri.parse(url)
        // For a repeated key, getQueryParameter returns the first occurrence. A key with no value
        // maps to an empty string.
        return uri.queryParameterNames.associateWith { uri.getQueryParameter(it).orEmpty() }
    }

    private fun String.toXml(): Node {
        val factory = DocumentBuilderFactory.newInstance()
        // Not every parser supports these features, so failures are ignored
        runCatching { factory.setFeature("http://xml.org/sax/features/external-general-entities", false) }
        runCatching { factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false) }
        val builder = factory.newDocumentBuilder()
        val doc = builder.parse(InputSource(StringReader(this)))
        // This is the document's root element, even when a comment or doctype comes before it.
        return doc.documentElement
    }
}
