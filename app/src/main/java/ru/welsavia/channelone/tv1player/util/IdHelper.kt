package ru.welsavia.channelone.tv1player.util

import kotlin.random.Random

object IdHelper {

    /**
     * Generates a random six-digit error code
     */
    @JvmStatic
    fun generateErrorCode(): String {
        // The upper bound is exclusive, so codes fall in 100000..999998.
        return Random.nextInt(100000, 999999).toString()
    }
}
