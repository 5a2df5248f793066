/*
 * Groups tracking URLs by player and ad event, with one list per event type. Each list holds every
 * URL to notify for that event.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

/**
 * As a data class, two instances with the same lists are equal, so two empty instances compare
 * equal.
 */
data class EventsInfo(
    val adsErrorTrackingUrls: List<String>,
    val advertClickTrackingUrls: List<String>,
    val adBlockEndTrackingUrls: List<String>,
    val adBlockSkipTrackingUrls: List<String>,
    val creativeEndTrackingUrls: List<String>,
    val adRequestNoWrapperTrackingUrls: List<String>,
    val contentEndTrackingUrls: List<String>,
    val errorTrackingUrls: List<String>,
    val heartbeatTrackingUrls: List<String>,
    val heartbeatTnsTrackingUrls: List<String>,
    val initCompleteTrackingUrls: List<String>,
    val pauseEndTrackingUrls: List<String>,
    val startCreativeTrackingUrls: List<String>,
    val blackoutStartTrackingUrls: List<String>,
    val firstPlayOrAdUrls: List<String>,
    val streamFailUrls: List<String>,
    val apiErrorUrls: List<String>,
) {
    companion object {
        /**
         * Builds an instance with no URLs for any event. Each of the seventeen positional
         * arguments gets its own new list, so no two fields share one list, and their order must
         * match the constructor's parameter order.
         */
        fun createEmptyEventsInfo() = EventsInfo(
            mutableListOf(),
            mutableListOf(),
            mutableListOf(),
            mutableListOf(),
            mutableListOf(),
            mutableListOf(),
            mutableListOf(),
            mutableListOf(),
            mutableListOf(),
            mutableListOf(),
            mutableListOf(),
            mutableListOf(),
            mutableListOf(),
            mutableListOf(),
            mutableListOf(),
            mutableListOf(),
            mutableListOf(),
        )
    }
}
