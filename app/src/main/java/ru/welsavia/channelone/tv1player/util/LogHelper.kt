/*
 * Formats, for logging, how far a broadcast timestamp is from the next scheduled ad injection.
 */
package ru.welsavia.channelone.tv1player.util

import ru.welsavia.channelone.tv1player.api.model.AdInjection

object LogHelper {
    /**
     * Returns difference between input [broadcastTimestamp] and nearest [adInjections].adInjectionStartTimestamp
     * or "NO_DATA"
     */
    fun nextAdStartsAfter(
        broadcastTimestamp: Double,
        adInjections: List<AdInjection>
    ): String {
        // Starts 130, 90 and 115 with timestamp 100.0 sort to 90, 115, 130, so 115 is picked and
        // the result is "15.0". An empty list gives "NO_DATA".
        return adInjections
            .sortedBy { it.adInjectionStartTimestamp }
            .find { adInjection ->
                broadcastTimestamp <= adInjection.adInjectionStartTimestamp
            }
            ?.let { nextAdInjection ->
                (nextAdInjection.adInjectionStartTimestamp - broadcastTimestamp).toString()
            } ?: "NO_DATA"
    }
}
