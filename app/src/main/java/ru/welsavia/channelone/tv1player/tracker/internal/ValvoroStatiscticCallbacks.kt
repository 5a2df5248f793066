/*
 * Declares events sent to statistics: player init, the ad creative lifecycle per AdType, main
 * content end, pause end and errors, heartbeats, API failures, blackout start, first play or ad,
 * stream failure, and tracker release.
 */
package ru.welsavia.channelone.tv1player.tracker.internal

import ru.welsavia.channelone.tv1player.player.model.AdType
import ru.welsavia.channelone.tv1player.player.model.ErrorCodeType

/**
 * The statistics events of the player, ads and APIs.
 */
interface ValvoroStatiscticCallbacks {
    fun playerInitComplete()
    fun creativeRequest(type: AdType)
    fun creativeEnd(type: AdType)
    fun adSlotEnd(type: AdType)
    fun mainContentEnd()
    fun heartbeat()
    fun heartbeatTns()
    fun mainContentPauseEnd()
    /**
     * Every argument is nullable, so an error may be reported with only some of its details.
     */
    fun mainContentError(errorTittle: String?, error: Throwable?, errorCode: String?, errorCodeType: ErrorCodeType?)
    fun creativeError(type: AdType?, error: Throwable)
    fun advertClick(type: AdType)
    fun onApiRequestHttpErrorCode(httpErrorCode: Int, apiUrl: String, e: Throwable?)
    fun onApiParseResponseError(apiUrl: String, e: Throwable?)
    fun creativeSkip(type: AdType)
    fun creativeStart(type: AdType)
    fun blackoutStart()
    fun firstPlayOrAd()
    fun streamFail()
    fun releaseTracker()
}
