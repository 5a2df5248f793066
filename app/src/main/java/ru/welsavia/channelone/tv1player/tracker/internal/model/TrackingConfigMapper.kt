/*
 * Converts the API Tracking config into TrackingInfo. A null config or null events gives an empty
 * EventsInfo, and each event list keeps only non-empty URLs. Each heartbeat period is stored as
 * the configured value times 1000, or as NOT_VALID_VALUE when it is not positive.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

import ru.welsavia.channelone.tv1player.api.model.Events
import ru.welsavia.channelone.tv1player.api.model.Tracking

internal object TrackingConfigMapper {

    @JvmStatic
    fun mapConfigToInfo(trackingConfig: Tracking?): TrackingInfo {
        return if (trackingConfig == null) {
            TrackingInfo(EventsInfo.createEmptyEventsInfo(), TrackingInfo.NOT_VALID_VALUE, TrackingInfo.NOT_VALID_VALUE)
        } else {
            TrackingInfo(
                events = mapEvents(trackingConfig.events),
                heartbeatPeriodSec = mapPeriod(trackingConfig.heartbeatPeriodSec),
                heartbeatTnsPeriodSec = mapPeriod(trackingConfig.heartbeatTnsPeriodSec)
            )
        }
    }

    /**
     * Every EventsInfo list is filtered independently, so one bad list does not affect the others.
     */
    private fun mapEvents(events: Events?): EventsInfo {
        return if (events == null) {
            EventsInfo.createEmptyEventsInfo()
        } else {
            EventsInfo(
                adsErrorTrackingUrls = normalizeUrls(events.adsError),
                advertClickTrackingUrls = normalizeUrls(events.advertClick),
                adBlockEndTrackingUrls = normalizeUrls(events.adBlockEnd),
                adBlockSkipTrackingUrls = normalizeUrls(events.adBlockSkip),
                creativeEndTrackingUrls = normalizeUrls(events.creativeEnd),
                adRequestNoWrapperTrackingUrls = normalizeUrls(events.adRequestNoWrapper),
                contentEndTrackingUrls = normalizeUrls(events.contentEnd),
                errorTrackingUrls = normalizeUrls(events.error),
                heartbeatTrackingUrls = normalizeUrls(events.heartbeat),
                heartbeatTnsTrackingUrls = normalizeUrls(events.heartbeatTns),
                initCompleteTrackingUrls = normalizeUrls(events.initComplete),
                pauseEndTrackingUrls = normalizeUrls(events.pauseEnd),
                startCreativeTrackingUrls = normalizeUrls(events.creativeStart),
                blackoutStartTrackingUrls = normalizeUrls(events.blackoutStart),
                firstPlayOrAdUrls = normalizeUrls(events.firstPlayOrAd),
                streamFailUrls = normalizeUrls(events.streamFail),
                apiErrorUrls = normalizeUrls(events.apiError)
            )
        }
    }

    private fun normalizeUrls(eventUrls: List<String>?): List<String> {
        // Removes empty entries and any nulls that deserialization let in, so ["a", "", null]
        // becomes ["a"]. A null list becomes an empty list.
        return eventUrls?.filter {
            !it.isNullOrEmpty()
        } ?: emptyList()
    }

    private fun mapPeriod(period: Int): Long {
        // Both zero and negative periods count as unset and map to -1.
        return if (period <= 0) {
            TrackingInfo.NOT_VALID_VALUE
        } else {
            // The Long literal makes the multiplication happen in Long, so 30 becomes 30000 and
            // large Int periods do not overflow.
            period * 1000L
        }
    }
}
