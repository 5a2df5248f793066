/*
 * Derives the display settings of one linear video advert from its VAST extensions and creative.
 * create reads the first extension of each kind and converts second values to milliseconds.
 * Missing values fall back to -1 (never) for skip and close, 0 for start, PAUSE for the close
 * action, false for clickability and an empty link text.
 */
package ru.welsavia.admodule

import ru.valvoro.models.AdMediaFileType
import ru.valvoro.models.Creative
import ru.valvoro.models.Extension
import ru.valvoro.models.VideoClick
import ru.welsavia.admodule.parse.AdSource

/**
 * How a linear video advert is shown: its media files, link, and when (ms) the link, skip and
 * close controls appear; -1 means never.
 */
class VideoAdInfo(
    val clickThroughUrl: String?,
    val closeAct: AdCloseEnum,
    val addSources: List<AdSource>,
    val isAdControlsAllowed: Boolean,
    val skipTime: Int,
    val closeTime: Int,
    val isClickable: Boolean,
    val startTime: Int,
    val linkText: String
) {
    companion object {
        /**
         * The skip time comes from a skipTime extension, else from the creative's skipoffset.
         */
        fun create(extensions: List<Extension>, linear: Creative.Linear): VideoAdInfo {
            // Truncates toward zero: 2.5 becomes 2500 and 0.0015 becomes 1.
            fun Double.toMs() = (this * 1000).toInt()
            // A skipoffset of 0 or less counts as absent, so an advert with no skipTime extension
            // and no positive offset gets a skipTime of -1.
            val skipTime = extensions.filterIsInstance<Extension.SkipTime>().firstOrNull()?.value
                ?: linear.skipOffset.takeIf { it > 0 }
            // closeAct is CLOSE only when a CloseAct extension is exactly true. Only VIDEO media
            // files become sources, and each bitrate is multiplied by 1000 (1500 becomes 1500000)
            // to match AdSource's bits per second. isAdControlsAllowed is always true.
            return VideoAdInfo(
                clickThroughUrl = linear.videoClicks.firstOrNull { it.type == VideoClick.ClickType.through }
                    ?.clickUrl?.toString(),
                closeAct = if (extensions.filterIsInstance<Extension.CloseAct>().firstOrNull()?.value == true)
                    AdCloseEnum.CLOSE else AdCloseEnum.PAUSE,
                addSources = linear.mediaFiles.filter { it.fileType == AdMediaFileType.VIDEO }
                    .map { AdSource(it.url, (it.bitrate * 1000).toInt()) },
                isAdControlsAllowed = true,
                skipTime = skipTime?.toMs() ?: -1,
                closeTime = extensions.filterIsInstance<Extension.SkipTime2>().firstOrNull()?.value?.toMs() ?: -1,
                isClickable = extensions.filterIsInstance<Extension.IsClickable>().firstOrNull()?.value ?: false,
                startTime = extensions.filterIsInstance<Extension.StartTime>().firstOrNull()?.value?.toMs() ?: 0,
                linkText = extensions.filterIsInstance<Extension.LinkTxt>().firstOrNull()?.value ?: ""
            )
        }
    }
}
