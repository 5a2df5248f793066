/*
 * Models the typed entries of an ad's extension list as a sealed hierarchy, and each subclass
 * holds one parsed value: seconds as Double, flags as Boolean, links as Uri and text as String.
 * The companion builds entries from two sources. One is an XML node whose type attribute picks the
 * subclass and whose first child supplies the text. The other is a media file whose skip info
 * yields SkipAd and SkipTime entries. Callers tell entries apart by subclass.
 */
package ru.valvoro.models

import android.net.Uri
import org.w3c.dom.Node
import ru.valvoro.ctc_android_adsdk.view.decodeHtmlEntities
import ru.valvoro.extensions.atXPath
import ru.valvoro.extensions.text

sealed class Extension {
    class StartTime : Extension {
        val value: Double

        constructor(value: Double) {
            this.value = value
        }
    }

    class SkipTime : Extension {
        val value: Double

        constructor(value: Double) {
            this.value = value
        }
    }

    class SkipTime2 : Extension {
        val value: Double

        constructor(value: Double) {
            this.value = value
        }
    }

    class LinkTxt : Extension {
        val value: String

        constructor(value: String) {
            this.value = value
        }
    }

    class IsClickable : Extension {
        val value: Boolean

        constructor(value: Boolean) {
            this.value = value
        }
    }

    /**
     * The value defaults to null, so the media-file path can mark an ad as skippable without
     * giving a link.
     */
    class SkipAd : Extension {
        val value: Uri?

        constructor(value: Uri? = null) {
            this.value = value
        }
    }

    class AddClick : Extension {
        val value: Uri

        constructor(value: Uri) {
            this.value = value
        }
    }

    class FiveSecondPoint : Extension {
        val value: Uri

        constructor(value: Uri) {
            this.value = value
        }
    }

    class Exclusive : Extension {
        val value: Boolean

        constructor(value: Boolean) {
            this.value = value
        }
    }

    class CloseAct : Extension {
        val value: Boolean

        constructor(value: Boolean) {
            this.value = value
        }
    }

    class AdTitle : Extension {
        val value: String

        constructor(value: String) {
            this.value = value
        }
    }

    class CustomTracking : Extension {
        val value: Uri

        constructor(value: Uri) {
            this.value = value
        }
    }

    companion object {
        /**
         * Returns null when the type attribute, its text or the first child is missing, or when
         * the key is unknown. Key matching is case-sensitive, so "AdTitle" and "linkTxt" must
         * match exactly.
         */
        fun createFromXml(node: Node): Extension? {
            val type = node.atXPath("@type") ?: return null
            val key = type.text()?.trim() ?: return null
            val child = node.firstChild ?: return null
            // A child with no text gives an empty value. timeInterval turns that into null, which
            // becomes 0.0 here, and toBool turns it into false.
            val value = child.text()?.trim() ?: ""

            return when (key) {
                "startTime" -> StartTime(value.timeInterval() ?: 0.0)
                "skipTime" -> SkipTime(value.timeInterval() ?: 0.0)
                "skipTime2" -> SkipTime2(value.timeInterval() ?: 0.0)
                "skipAd" -> SkipAd(Uri.parse(value))
                "addClick" -> AddClick(Uri.parse(value))
                "fiveSecondPoint" -> FiveSecondPoint(Uri.parse(value))
                "closeAct" -> CloseAct(value.toBool())
                "exclusive" -> Exclusive(value.toBool())
                "isClickable" -> IsClickable(value.toBool())
                "AdTitle" -> AdTitle(value.decodeHtmlEntities())
                "linkTxt" -> LinkTxt(value.decodeHtmlEntities())
                "CustomTracking" -> CustomTracking(Uri.parse(value))
                else -> null

            }
        }

        /**
         * Emits at most two entries: SkipAd with no link when the file is skippable, then SkipTime
         * when the offset is positive. The offset is divided by 1000, so 5000 becomes 5.0 seconds,
         * the same unit timeInterval yields.
         */
        fun createFromMediaFile(mediaFile: com.yandex.mobile.ads.instream.model.MediaFile): List<Extension> {
            val result = mutableListOf<Extension>()
            if (mediaFile.skipInfo.isSkippable) {
                result.add(SkipAd())
            }

            if (mediaFile.skipInfo.skipOffset > 0) {
                result.add(SkipTime(mediaFile.skipInfo.skipOffset / 1_000.0))
            }

            return result
        }
    }
}
