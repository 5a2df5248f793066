/*
 * Turns player, ad, API and stream lifecycle callbacks into outgoing tracking URLs. Each callback
 * builds a fresh MustacheContainer with an event name and a refreshed time. It then adds fields
 * specific to that event, such as ad position, error details or API URL, and most callbacks also
 * attach the timers read from timeCountsResolver. trackEvent expands every URL template in the
 * matching TrackingInfo.events list through the one shared TrackingMustacheResolver and passes
 * each result to ValvoroTrackingNetworkClient. The public setters store stream-wide values on that
 * resolver, so they shape only URLs expanded after they are called.
 */
package ru.welsavia.channelone.tv1player.tracker.internal

import ru.welsavia.channelone.tv1player.epg.EpgProvider
import ru.welsavia.channelone.tv1player.player.model.AdType
import ru.welsavia.channelone.tv1player.player.model.ErrorCodeType
import ru.welsavia.channelone.tv1player.tracker.internal.model.MustacheContainer
import ru.welsavia.channelone.tv1player.tracker.internal.model.StreamType
import ru.welsavia.channelone.tv1player.tracker.internal.model.TrackingInfo
import ru.welsavia.channelone.tv1player.tracker.internal.model.TrackingMustacheResolver
import ru.welsavia.channelone.tv1player.tracker.internal.model.ValvoroTrackingHolder

/**
 * Every callback reads its URL list from trackingInfo.events at the moment it fires. An event
 * whose list is empty builds its container but sends nothing.
 */
class ValvoroStatisticTracker(val trackingInfo: TrackingInfo) : ValvoroStatiscticCallbacks {

    /**
     * This is one resolver for the tracker's whole lifetime, shared by every event. Values stored
     * through the setters below therefore persist and appear in all later expanded URLs until they
     * are set again.
     */
    private var mustacheResolver: TrackingMustacheResolver = TrackingMustacheResolver()

    /**
     * Resolver for current play time for heartbeat trackers
     */
    private val timeCountsResolver: TimeCountsResolver = TimeCountsResolver()
    /**
     * The cast returns the same object that the callbacks read timers from, not a copy. Timer
     * state changed through this property is what the next event's setTimers call picks up.
     */
    val trackerTimerStateChanger: TrackerTimerStateChanger
        get() = timeCountsResolver as TrackerTimerStateChanger


    override fun playerInitComplete() {
        val eventInitEnd = createEventMustacheContainer("init_end")
        // The timers are read through currentPlayerTimersAndClear, the same call every timed event
        // below uses. That call is made once per event, before any URL is expanded, so all URLs of
        // one event share the same snapshot.
        eventInitEnd.setTimers(timeCountsResolver.currentPlayerTimersAndClear)
        trackEvent(trackingInfo.events.initCompleteTrackingUrls, eventInitEnd)
    }

    override fun creativeRequest(type: AdType) {
        val eventRequest = createEventMustacheContainer("ad_request_no_wrapper")
        eventRequest.setAdPosition(type)
        trackEvent(trackingInfo.events.adRequestNoWrapperTrackingUrls, eventRequest)
    }

    override fun creativeEnd(type: AdType) {
        val eventCreativeEnd = createEventMustacheContainer("client_creative_end")
        eventCreativeEnd.setAdPosition(type)
        eventCreativeEnd.setTimers(timeCountsResolver.currentPlayerTimersAndClear)
        trackEvent(trackingInfo.events.creativeEndTrackingUrls, eventCreativeEnd)
    }

    override fun adSlotEnd(type: AdType) {
        val eventAdBlockEnd = createEventMustacheContainer("client_ad_block_end")
        eventAdBlockEnd.setAdPosition(type)
        eventAdBlockEnd.setTimers(timeCountsResolver.currentPlayerTimersAndClear)
        trackEvent(trackingInfo.events.adBlockEndTrackingUrls, eventAdBlockEnd)
    }

    override fun mainContentEnd() {
        val eventContentEnd = createEventMustacheContainer("content_end")
        eventContentEnd.setTimers(timeCountsResolver.currentPlayerTimersAndClear)
        trackEvent(trackingInfo.events.contentEndTrackingUrls, eventContentEnd)
    }

    override fun heartbeat() {
        // Heartbeat uses the same path as the other timed events. Its container carries the timers
        // read at this moment into every heartbeat URL.
        val eventHeartBeat = createEventMustacheContainer("heartbeat")
        eventHeartBeat.setTimers(timeCountsResolver.currentPlayerTimersAndClear)
        trackEvent(trackingInfo.events.heartbeatTrackingUrls, eventHeartBeat)
    }

    override fun heartbeatTns() {
        // This event has no setTimers call and no ad position, so this method never touches
        // timeCountsResolver.
        val eventHeartBeatTns = createEventMustacheContainer("heartbeat_tns")
        trackEvent(trackingInfo.events.heartbeatTnsTrackingUrls, eventHeartBeatTns)
    }

    override fun mainContentPauseEnd() {
        val eventPauseEnd = createEventMustacheContainer("pause_end")
        eventPauseEnd.setTimers(timeCountsResolver.currentPlayerTimersAndClear)
        trackEvent(trackingInfo.events.pauseEndTrackingUrls, eventPauseEnd)
    }

    override fun mainContentError(
        errorTittle: String?,
        error: Throwable?,
        errorCode: String?,
        errorCodeType: ErrorCodeType?,
    ) {
        val eventError = createEventMustacheContainer("error")
        eventError.setErrorTitle(errorTittle)
        eventError.setErrorAdv(error, errorCode)
        // When errorCodeType is null, the safe call yields null, and Kotlin's toString on null
        // gives the four-character string "null". That string is what gets stored as the error
        // code.
        eventError.setErrorCode(errorCodeType?.errorCode.toString())
        eventError.setTimers(timeCountsResolver.currentPlayerTimersAndClear)
        trackEvent(trackingInfo.events.errorTrackingUrls, eventError)
    }

    override fun creativeError(type: AdType?, error: Throwable) {
        val eventAdsError = createEventMustacheContainer("adserror")
        // Here the title comes from the Throwable overload, and setErrorAdv gets a null code. This
        // event has no separate error code argument, unlike mainContentError.
        eventAdsError.setErrorTitle(error)
        eventAdsError.setErrorAdv(error, null)
        // The type is nullable here, unlike the other ad callbacks, so the container may get a
        // null ad position.
        eventAdsError.setAdPosition(type)
        eventAdsError.setTimers(timeCountsResolver.currentPlayerTimersAndClear)
        trackEvent(trackingInfo.events.adsErrorTrackingUrls, eventAdsError)
    }

    override fun advertClick(type: AdType) {
        val eventAdClick = createEventMustacheContainer("advert_click")
        eventAdClick.setAdPosition(type)
        eventAdClick.setTimers(timeCountsResolver.currentPlayerTimersAndClear)
        trackEvent(trackingInfo.events.advertClickTrackingUrls, eventAdClick)
    }

    override fun onApiRequestHttpErrorCode(httpErrorCode: Int, apiUrl: String, e: Throwable?) {
        val eventApiError = createEventMustacheContainer("apierror")
        // The API2RE code is converted to text once and reused. It serves both as the error id and
        // as the code passed with the throwable details.
        val apiCode = ErrorCodeType.API2RE.errorCode.toString()
        eventApiError.setErrorId(apiCode)
        // The HTTP status goes only into the title text. For example, 503 gives "Http response has
        // error 503".
        eventApiError.setErrorTitle("Http response has error $httpErrorCode")
        // Advanced error details are added only when a throwable is present. Otherwise the
        // container has the id, title and URL but no setErrorAdv data.
        e?.let {
            eventApiError.setErrorAdv(it, apiCode)
        }
        eventApiError.setApiUrl(apiUrl)
        eventApiError.setTimers(timeCountsResolver.currentPlayerTimersAndClear)
        trackEvent(trackingInfo.events.apiErrorUrls, eventApiError)
    }

    /**
     * This method builds the same event as the HTTP error case and sends it to the same
     * apiErrorUrls list. Only the error id (API2PE) and the fixed title differ, so the id is what
     * tells the two apart.
     */
    override fun onApiParseResponseError(apiUrl: String, e: Throwable?) {
        val eventApiError = createEventMustacheContainer("apierror")
        val apiCode = ErrorCodeType.API2PE.errorCode.toString()
        eventApiError.setErrorId(apiCode)
        eventApiError.setErrorTitle("Response data parse error")
        e?.let {
            eventApiError.setErrorAdv(it, apiCode)
        }
        eventApiError.setApiUrl(apiUrl)
        eventApiError.setTimers(timeCountsResolver.currentPlayerTimersAndClear)
        trackEvent(trackingInfo.events.apiErrorUrls, eventApiError)
    }

    override fun creativeSkip(type: AdType) {
        val eventAdBlockSkip = createEventMustacheContainer("client_ad_block_skip")
        eventAdBlockSkip.setAdPosition(type)
        eventAdBlockSkip.setTimers(timeCountsResolver.currentPlayerTimersAndClear)
        trackEvent(trackingInfo.events.adBlockSkipTrackingUrls, eventAdBlockSkip)
    }

    override fun creativeStart(type: AdType) {
        val evenCreativeStart = createEventMustacheContainer("client_creative_start")
        evenCreativeStart.setAdPosition(type)
        evenCreativeStart.setTimers(timeCountsResolver.currentPlayerTimersAndClear)
        trackEvent(trackingInfo.events.startCreativeTrackingUrls, evenCreativeStart)
    }

    override fun blackoutStart() {
        val eventBlackoutStart = createEventMustacheContainer("client_blackout_start")
        eventBlackoutStart.setTimers(timeCountsResolver.currentPlayerTimersAndClear)
        trackEvent(trackingInfo.events.blackoutStartTrackingUrls, eventBlackoutStart)
    }

    override fun firstPlayOrAd() {
        val eventFirstPlayOrAd = createEventMustacheContainer("first_play_or_ad")
        eventFirstPlayOrAd.setTimers(timeCountsResolver.currentPlayerTimersAndClear)
        trackEvent(trackingInfo.events.firstPlayOrAdUrls, eventFirstPlayOrAd)
    }

    override fun streamFail() {
        val eventStreamFail = createEventMustacheContainer("stream_fail")
        eventStreamFail.setTimers(timeCountsResolver.currentPlayerTimersAndClear)
        trackEvent(trackingInfo.events.streamFailUrls, eventStreamFail)
    }

    /**
     * Only the timer resolver is released. The mustache resolver keeps its EPG provider and stream
     * values.
     */
    override fun releaseTracker() {
        timeCountsResolver.release()
    }

    /**
     * Pass the EPG provider to the URL mustache resolver
     * @param epgProvider Target EPG provider
     */
    fun setEpgProvider(epgProvider: EpgProvider) {
        mustacheResolver.epgProvider = epgProvider
    }

    /**
     * Set the current system UNIX timestamp to all send URLs compiling
     * @param timestamp UNIX timestamp in milliseconds
     */
    fun setActualTimestamp(timestamp: Long) {
        // Zero or negative timestamps are ignored, so the previously stored timestamp mustache
        // stays in effect.
        if (timestamp > 0) {
            val timeInSeconds =
                (timestamp / 1000).toString() // Convert from ms to s, remove decimal part
            mustacheResolver.setTimestampMustache(timeInSeconds)
        }
    }

    /**
     * Set the blackout stream flag for tracking URLs compilation
     * @param flag Stream type flag
     */
    fun setBlackoutFlag(flag: StreamType) {
        mustacheResolver.setWasBlackoutedMustache(flag)
    }

    /**
     * Set the current stream format for tracking events compilation
     * @param streamFormat Stream format
     */
    fun setStreamFormat(streamFormat: String) {
        mustacheResolver.setStreamFormat(streamFormat)
    }

    /**
     * CDN domain used for current stream
     * @param cdnDomain CDN domain
     */
    fun setCdnDomain(cdnDomain: String) {
        mustacheResolver.setCdnDomain(cdnDomain)
    }

    /**
     * Last playable URL instance end part
     * @param path Last url part for current stream url
     */
    fun setStreamPath(path: String) {
        mustacheResolver.setStreamPath(path)
    }

    /**
     * Pip show / hide state
     * @param isOnPipMode Pip mode show / hide
     */
    fun setOnPipMode(isOnPipMode: Boolean) {
        mustacheResolver.setPipAttribute(isOnPipMode)
    }

    /**
     * Create MustacheContainer instance for current event
     * @param eventName event name
     * @return MustacheContainer for event info
     */
    private fun createEventMustacheContainer(eventName: String): MustacheContainer {
        // A new container is made per event, so fields such as ad position or error data set for
        // one event never carry into another.
        val mustache = MustacheContainer()
        mustache.eventName = eventName

        // Always refresh the execution time
        mustache.refreshTime()
        return mustache
    }

    /**
     * Using URLs list track send URLs create and send them to service
     * @param trackingUrls Tracking URLs list
     * @param mustache Event data container
     */
    private fun trackEvent(trackingUrls: List<String>, mustache: MustacheContainer) {
        // There is one send per template, in list order. Each template is expanded against the
        // same container and the resolver's current stream values.
        for (urlForTracking in trackingUrls) {
            val resultUrl: String = mustacheResolver.createValidUrl(mustache, urlForTracking)
            // The event name travels with each URL, so every send of one event carries the same
            // name.
            sendTrackingUrlToService(resultUrl, mustache.eventName)
        }
    }

    /**
     * Send the current URL to tracking service
     * @param trackingUrl Target tracking URL
     * @param eventName Event for enqueue name mark
     */
    private fun sendTrackingUrlToService(trackingUrl: String, eventName: String) {
        val valvoroTrackingHolder = ValvoroTrackingHolder(
            eventName = eventName,
            trackingUrl = trackingUrl,
        )

        // The holder is passed to the shared network client object. This method returns nothing
        // and does not see the outcome of the send.
        ValvoroTrackingNetworkClient.trackEvent(valvoroTrackingHolder)
    }

}
