package ru.welsavia.channelone.tv1player.api

/**
 * Reports failures of auxiliary requests. OrbitInfoProvider follows each report by falling back to
 * the default stream.
 */
interface SecondaryApiErrorListener {
    /**
     * Error with non-successful HTTP error code.
     * @param httpErrorCode HTTP status code.
     * @param apiUrl API url.
     * @param e Exception with error.
     */
    fun onRequestHttpErrorCode(httpErrorCode: Int, apiUrl: String, e: Throwable?)

    /**
     * Error with data parse response.
     */
    fun onParseResponseError(apiUrl: String, e: Throwable?)
}
