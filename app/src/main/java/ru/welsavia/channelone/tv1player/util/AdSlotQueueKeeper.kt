package ru.welsavia.channelone.tv1player.util

import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue
import ru.welsavia.channelone.tv1player.entities.AdSlot

/**
 * Mid-roll slots waiting for their time, and the slots already played.
 */
object AdSlotQueueKeeper {
    val midRollQueue: Queue<AdSlot> = ConcurrentLinkedQueue()
    private val playedAdSlots: MutableList<AdSlot> = mutableListOf()

    fun addAdSlotToPlayed(adSlot: AdSlot) {
        playedAdSlots.add(adSlot)
    }
}
