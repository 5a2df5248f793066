/*
 * Builds the app's MediaFile model either from an XML media file element or from a Yandex ads SDK
 * MediaFile, replacing missing values with defaults and classifying each file by its MIME type.
 * Both companion factories return the same class and use the same category order, but only the XML
 * path requires an apiFramework match for VPAID.
 */
package ru.valvoro.models

import org.w3c.dom.Node
import ru.valvoro.extensions.atXPath
import ru.valvoro.extensions.bool
import ru.valvoro.extensions.number
import ru.valvoro.extensions.text

class MediaFile(
    val ID: String, val url: String, val type: String,
    val width: Double, val height: Double, val bitrate: Double,
    val maintainAspectRatio: Boolean, val scalable: Boolean, val fileType: AdMediaFileType
) {
    companion object {
        /**
         * Each attribute lookup that yields null falls back to an empty string, 0.0 or false, so
         * an element without width still builds, with width 0.0.
         */
        fun createFromXml(node: Node): MediaFile {
            val id = (node atXPath "@id")?.text() ?: ""
            // The url is the element's text with surrounding whitespace stripped, so a url written
            // on its own indented line inside the tag comes out bare.
            val contentUrl = node.text()?.trim()?.toString() ?: ""
            val type = (node atXPath "@type")?.nodeValue ?: ""
            val width = (node atXPath "@width")?.number ?: 0.0
            val height = (node atXPath "@height")?.number ?: 0.0
            val bitrate = (node atXPath "@bitrate")?.number ?: 0.0
            val maintainAspectRatio = (node atXPath "@maintainAspectRatio")?.bool ?: false
            val scalable = (node atXPath "@scalable")?.bool ?: false
            val apiFramework = (node atXPath "@apiFramework")?.text() ?: ""
            val attribute = (node atXPath "@type")?.nodeValue ?: ""
            var fileType = AdMediaFileType.VIDEO
            // First match wins, so a MIME type listed for both VIDEO and VPAID is classed VIDEO;
            // VPAID also needs apiFramework to equal exactly "VPAID", so "vpaid" or a missing
            // attribute falls through to NOT_SUPPORTED.
            when {
                AdMediaFileType.VIDEO.mimeTypes.contains(attribute) -> {
                    fileType = AdMediaFileType.VIDEO
                }
                AdMediaFileType.MRAID.mimeTypes.contains(attribute) -> {
                    fileType = AdMediaFileType.MRAID
                }
                AdMediaFileType.VPAID.mimeTypes.contains(attribute) && apiFramework == "VPAID" -> {
                    fileType = AdMediaFileType.VPAID
                }
                else -> {
                    fileType = AdMediaFileType.NOT_SUPPORTED
                }
            }
            return MediaFile(id, contentUrl, type, width, height, bitrate, maintainAspectRatio, scalable, fileType)
        }

        /**
         * A null id becomes an empty string, sizes and bitrate are widened to Double, and both
         * aspect flags are fixed to false whatever the source holds.
         */
        fun createFromMediaFile(mediaFile: com.yandex.mobile.ads.video.models.ad.MediaFile): MediaFile {
            val id = mediaFile.id ?: ""
            val contentUrl = mediaFile.uri
            val type = mediaFile.mimeType
            val width = mediaFile.width.toDouble()
            val height = mediaFile.height.toDouble()
            val bitrate = mediaFile.bitrate.toDouble()
            val maintainAspectRatio = false
            val scalable = false
            var fileType = AdMediaFileType.VIDEO
            when {
                AdMediaFileType.VIDEO.mimeTypes.contains(type) -> {
                    fileType = AdMediaFileType.VIDEO
                }
                AdMediaFileType.MRAID.mimeTypes.contains(type) -> {
                    fileType = AdMediaFileType.MRAID
                }
                // Unlike createFromXml, VPAID is chosen here from the MIME type alone.
                AdMediaFileType.VPAID.mimeTypes.contains(type) -> {
                    fileType = AdMediaFileType.VPAID
                }
                else -> {
                    fileType = AdMediaFileType.NOT_SUPPORTED
                }
            }
            return MediaFile(id, contentUrl, type, width, height, bitrate, maintainAspectRatio, scalable, fileType)
        }
    }
}
