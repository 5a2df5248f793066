package ru.welsavia.channelone.tv1player.epg

/**
 * Failures of the EPG requests.
 */
interface EpgApiListener {
    fun onEpgApiRequestHttpErrorCode(errorCode: Int, url: String, throwable: Throwable?)

    fun onEpgApiParseResponseError(message: String, error: Throwable)
}
