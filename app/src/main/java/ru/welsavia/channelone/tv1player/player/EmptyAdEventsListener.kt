/*
 * An AdEventsListener that ignores buffering changes and heartbeat seconds alike.
 */
package ru.welsavia.channelone.tv1player.player

class EmptyAdEventsListener : AdEventsListener {
    override fun onBuffering(isBuffering: Boolean) {}

    override fun heartbeat(durationSec: Int) {}
}
