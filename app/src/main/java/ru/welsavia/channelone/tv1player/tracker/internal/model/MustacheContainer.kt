/*
 * Collects string values keyed by Mustache constants in one mutable map that callers read through
 * mustachesForRequest. Each setter writes one or more keys and never clears any. Most setters skip
 * null or empty input, so the earlier value for that key stays until a later call overwrites it.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

import java.util.EnumMap
import ru.welsavia.channelone.tv1player.player.model.AdType
import ru.welsavia.channelone.tv1player.url.Mustache

class MustacheContainer {

    /**
     * EnumMap keeps entries in Mustache declaration order and does not allow null keys.
     */
    val mustachesForRequest: MutableMap<Mustache, String> = EnumMap(Mustache::class.java)

    /**
     * Reads fall back to "unknown event" while no name has been stored.
     */
    var eventName: String
        get() = mustachesForRequest[Mustache.EVENT_NAME] ?: UNKNOWN_EVENT
        set(eventName) {
            mustachesForRequest[Mustache.EVENT_NAME] = eventName
        }

    fun refreshTime() {
        mustachesForRequest[Mustache.EVENT_TS] = Mustache.currentUserTime
    }

    fun setErrorTitle(throwable: Throwable) {
        // The simple class name is kept, so java.io.IOException becomes "IOException"; a name
        // without a dot gives an empty title.
        mustachesForRequest[Mustache.ERROR_TITLE] =
            throwable.javaClass.name.substringAfterLast(".", "")
    }

    /**
     * A null message leaves any previous title in place.
     */
    fun setErrorTitle(message: String?) {
        message?.let {
            mustachesForRequest[Mustache.ERROR_TITLE] = it
        }
    }

    fun setErrorId(errorId: String?) {
        errorId?.let {
            mustachesForRequest[Mustache.ERROR_ID] = it
        }
    }

    fun setErrorCode(errorCode: String?) {
        errorCode?.let { mustachesForRequest[Mustache.ERROR_CODE] = it }
    }

    fun setApiUrl(apiUrl: String) {
        // An empty URL keeps the previously stored API_URL.
        if (apiUrl.isNotEmpty()) {
            mustachesForRequest[Mustache.API_URL] = apiUrl
        }
    }

    /**
     * Set error_adv from throwable and error code
     * @param throwable contains error message
     * @param errorCode contains error code
     */
    fun setErrorAdv(throwable: Throwable?, errorCode: String?) {
        val errorMessage :String

        val errorMessageSymbolsLimit = 200

        // Both the null-throwable and null-message cases produce "[code] unknown error", with the
        // code defaulting to "000000".
        if (throwable == null) {
            errorMessage = "[${errorCode?: UNKNOWN_ERROR_CODE}] $UNKNOWN_ERROR"
        } else if (throwable.message == null) {
            errorMessage = "[${ errorCode?: UNKNOWN_ERROR_CODE}] $UNKNOWN_ERROR"
        } else if (throwable.message!!.length + (errorCode?.length?: UNKNOWN_ERROR_CODE.length) + 3 > errorMessageSymbolsLimit) {
            errorMessage = "[${ errorCode?: UNKNOWN_ERROR_CODE}] ${throwable.message?: UNKNOWN_ERROR}"
                .substring(0, errorMessageSymbolsLimit)
        } else {
            errorMessage = "[${ errorCode?: UNKNOWN_ERROR_CODE}] ${throwable.message?: UNKNOWN_ERROR}"
        }

        mustachesForRequest[Mustache.ERROR_ADV] = errorMessage
    }

    fun setAdPosition(type: AdType?) {
        // A null type keeps any earlier position, and AdType values other than these four are
        // ignored.
        if(type == null) {return}
        when(type) {
            AdType.PREROLL -> {mustachesForRequest[Mustache.AD_POSITION] = TYPE_PREROLL}
            AdType.POSTROLL -> {mustachesForRequest[Mustache.AD_POSITION] = TYPE_POSTOLL}
            AdType.MIDROLL -> {mustachesForRequest[Mustache.AD_POSITION] = TYPE_MIDROLL}
            AdType.PAUSEROLL -> {mustachesForRequest[Mustache.AD_POSITION] = TYPE_PAUSEROLL}
            else -> {}
        }
    }

    fun setTimers(timersContainer: TimerCountsContainer) {
        // Each counter is read once and written as a decimal string, so later increments need
        // another call.
        mustachesForRequest[Mustache.CLIENT_AD_SEC] = timersContainer.adTime.toString()
        mustachesForRequest[Mustache.BUFFERING_SEC] = timersContainer.bufferingTime.toString()
        mustachesForRequest[Mustache.CONTENT_SEC] = timersContainer.mainContentTime.toString()
        mustachesForRequest[Mustache.PAUSE_SEC] = timersContainer.pausedTime.toString()
        mustachesForRequest[Mustache.INIT_SEC] = timersContainer.initTime.toString()
        mustachesForRequest[Mustache.BLACKOUT_SEC] = timersContainer.blackOutTime.toString()
        mustachesForRequest[Mustache.PREPARING_SEC] = timersContainer.preparingTime.toString()
    }

    companion object {
        private const val UNKNOWN_ERROR = "unknown error"
        private const val UNKNOWN_ERROR_CODE = "000000"
        private const val UNKNOWN_EVENT = "unknown event"

        private const val TYPE_PREROLL = "preroll"
        private const val TYPE_POSTOLL = "postroll"
        private const val TYPE_MIDROLL = "midroll"
        private const val TYPE_PAUSEROLL = "pauseroll"
    }
}
