package ru.welsavia.channelone.tv1player.util

/**
 * A request answered with an HTTP error code, or a network failure mapped to one.
 */
class HttpRequestException(val code: Int) : Exception("HTTP error $code")
