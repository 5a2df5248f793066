package ru.welsavia.channelone.tv1player.tracker.internal.model

import ru.welsavia.channelone.tv1player.api.model.Events
import ru.welsavia.channelone.tv1player.api.model.Tracking

internal object TrackingConfigMapper {

    @JvmStatic
    fun mapConfigToInfo(trackingConfig: Tracking?): TrackingInfo {
        return if (trackingConfig == null) {
            // A missing config gives no event URLs and marks both heartbeat periods as not valid
            // (-1).
            TrackingInfo(EventsInfo.createEmptyEventsInfo(), TrackingInfo.NOT_VALID_VALUE, TrackingInfo.NOT_VALID_VALUE)
        } else {
            // Both period fields receive milliseconds from mapPeriod despite the Sec suffix.
            TrackingInfo(
                events = mapEvents(trackingConfig.events),
                heartbeatPeriodSec = mapPeriod(trackingConfig.heartbeatPeriodSec),
                heartbeatTnsPeriodSec = mapPeriod(trackingConfig.heartbeatTnsPeriodSec)
            )
        }
    }

    private fun mapEvents(events: Events?): EventsInfo {
        return if (events == null) {
            EventsInfo.createEmptyEventsInfo()
        } else {
            EventsInfo(
                adsError = normalizeUrls(events.adsError),
                advertClick = normalizeUrls(events.advertClick),
                adBlockEnd = normalizeUrls(events.adBlockEnd),
                adBlockSkip = normalizeUrls(events.adBlockSkip),
                creativeEnd = normalizeUrls(events.creativeEnd),
                adRequestNoWrapper = normalizeUrls(events.adRequestNoWrapper),
                contentEnd = normalizeUrls(events.contentEnd),
                error = normalizeUrls(events.error),
                heartbeat = normalizeUrls(events.heartbeat),
                heartbeatTns = normalizeUrls(events.heartbeatTns),
                initComplete = normalizeUrls(events.initComplete),
                pauseEnd = normalizeUrls(events.pauseEnd),
                creativeStart = normalizeUrls(events.creativeStart),
                blackoutStart = normalizeUrls(events.blackoutStart),
                firstPlayOrAd = normalizeUrls(events.firstPlayOrAd),
                streamFail = normalizeUrls(events.streamFail),
                api_error = normalizeUrls(events.apiError)
            )
        }
    }

    private fun normalizeUrls(eventUrls: List<String>?): List<String> {
        // Drops empty entries and keeps the order and any duplicates; a null list becomes empty.
        return eventUrls?.filter {
            !it.isNullOrEmpty()
        } ?: emptyList()
    }

    private fun mapPeriod(period: Int): Long {
        // Zero or negative periods mean none is configured.
        return if (period <= 0) {
            TrackingInfo.NOT_VALID_VALUE
        } else {
            // Seconds to milliseconds, e.g. 30 becomes 30000. Multiplying by a Long keeps large
            // values from overflowing Int.
            period * 1000L
        }
    }
}
