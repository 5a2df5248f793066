package ru.welsavia.channelone.tv1player.exceptions

/**
 * No stream URL is left to play.
 */
class EmptyUrlsQueueException(message: String) : IllegalArgumentException(message)
