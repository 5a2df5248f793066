/*
 * Builds a linear ad creative either from an XML node with a Linear child or from a Yandex ads SDK
 * creative. Both factories collect tracking events, media files and clicks, work out the duration,
 * and set the VPAID, MRAID and video flags from the media file types. Linear keeps mutable lists,
 * so later creatives can be merged into it with +=.
 */
package ru.valvoro.models

import android.net.Uri
import org.w3c.dom.Node
import ru.valvoro.extensions.atXPath
import ru.valvoro.extensions.text
import ru.valvoro.extensions.xpath

/**
 * Используется для хранения описания рекламного блока
 * ссылок на медиаконтент, скриптов и пр.
 */
open class Creative {
    /**
     * Описание рекламного блока
     */
    class Linear(
        val trackingEvents: MutableList<TrackingEvent>,
        val mediaFiles: MutableList<MediaFile>,
        val videoClicks: MutableList<VideoClick>,
        val duration: Double,
        val adParameters: String,
        val hasVPAID: Boolean,
        val hasMRAID: Boolean,
        val hasVideo: Boolean,
        val skipOffset: Double,
    ) : Creative() {
        // Merges only tracking events and clicks; media files stay unchanged
        operator fun plusAssign(other: Linear) {
            // Appends without removing duplicates, so merging the same creative twice doubles its
            // events and clicks.
            trackingEvents.addAll(other.trackingEvents)
            videoClicks.addAll(other.videoClicks)
        }
    }


    companion object {
        fun createFromXml(parentNode: Node): Creative? {

            // Without a Linear child the node yields null, so non-linear creatives produce no
            // Creative.
            val linearNode = parentNode.atXPath("Linear") ?: return null

            val trackingEventsList = arrayListOf<TrackingEvent>()
            val mediaFiles = linearNode
                .xpath("MediaFiles/MediaFile")
                .map { MediaFile.createFromXml(it) }
                .toMutableList()
            val videoClicks = arrayListOf<VideoClick>()

            // A missing or unparseable Duration falls back to 0.0, which also makes any percentage
            // skip offset 0.
            val duration = linearNode
                .atXPath("Duration")
                ?.text()
                ?.timeInterval()
                ?: 0.0

            trackingEventsList.addAll(
                linearNode
                    .xpath("TrackingEvents/Tracking")
                    .map { TrackingEvent.createFromXml(it) }
            )

            videoClicks.addAll(
                linearNode
                    .xpath("VideoClicks/*")
                    .map { VideoClick.createFromXml(it) }
            )

            // An absent skipoffset becomes an empty string, which takes the time-parsing branch
            // below.
            val skipOffsetValue = linearNode.atXPath("@skipoffset")?.text() ?: ""

            // A percentage is taken relative to the duration: "25%" with a duration of 20.0 gives
            // (25 / 100) * 20 = 5.0. Percentage text that is not a number counts as 0.0.
            val skipOffset = if (skipOffsetValue.contains("%")) {
                val percentage = skipOffsetValue.replace("%", "").toDoubleOrNull() ?: 0.0

                (percentage / 100) * duration
            } else {
                // An offset that does not parse as a time interval becomes 0.0.
                skipOffsetValue.timeInterval() ?: 0.0
            }

            val adParameters = linearNode.atXPath("AdParameters")?.text() ?: ""

            // Each flag is set on its own, so a creative with mixed media files can have several
            // flags true.
            val hasVPAID = mediaFiles.any { it.fileType == AdMediaFileType.VPAID }
            val hasMRAID = mediaFiles.any { it.fileType == AdMediaFileType.MRAID }
            val hasVideo = mediaFiles.any { it.fileType == AdMediaFileType.VIDEO }

            return Linear(
                trackingEventsList,
                mediaFiles,
                videoClicks,
                duration,
                adParameters,
                hasVPAID,
                hasMRAID,
                hasVideo,
                skipOffset
            )
        }


        /**
         * Always returns a Linear, never null.
         */
        fun createFromCreative(creative: com.yandex.mobile.ads.video.models.ad.Creative): Creative? {
            // Dropping events with empty URL lists keeps first() below from throwing; only the
            // first URL of each event is kept.
            val trackingUrls = creative.trackingEvents.filter { it.value.isNotEmpty() }

            val trackingEventsList = trackingUrls
                .map {
                    TrackingEvent.createFromSet(
                        it.key,
                        it.value.first()
                    )
                }
                .toMutableList()

            // Converts milliseconds to seconds, e.g. 15500 gives 15.5.
            val duration = creative.durationMillis.toDouble() / 1000
            val mediaFiles = creative.mediaFiles.map { MediaFile.createFromMediaFile(it) }.toMutableList()
            val videoClicks = arrayListOf<VideoClick>()

            // The only click added is a click-through, and only when its URL is non-null.
            creative.clickThroughUrl?.let {
                videoClicks.add(
                    VideoClick(
                        VideoClick.ClickType.through,
                        Uri.parse(it)
                    )
                )
            }

            val hasVPAID = mediaFiles.any { it.fileType == AdMediaFileType.VPAID }
            val hasMRAID = mediaFiles.any { it.fileType == AdMediaFileType.MRAID }
            val hasVideo = mediaFiles.any { it.fileType == AdMediaFileType.VIDEO }

            // The SDK path supplies no ad parameters or skip offset, so these are an empty string
            // and 0.0.
            return Linear(
                trackingEventsList,
                mediaFiles,
                videoClicks,
                duration,
                "",
                hasVPAID,
                hasMRAID,
                hasVideo,
                0.0
            )
        }
    }
}
