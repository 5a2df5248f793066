/*
 * Callbacks for ad buffering changes and heartbeats carrying a duration in seconds.
 */
package ru.welsavia.channelone.tv1player.player

interface AdEventsListener {

    fun onBuffering(isBuffering: Boolean)

    fun heartbeat(durationSec: Int)
}
