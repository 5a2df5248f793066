/*
 * Holds seven AtomicInteger counters that MustacheContainer.setTimers copies into request values.
 * Both the factory and clearTimers start every counter at zero.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

import java.util.concurrent.atomic.AtomicInteger

data class TimerCountsContainer(
    var initTime: AtomicInteger,
    var bufferingTime: AtomicInteger,
    var adTime: AtomicInteger,
    var pausedTime: AtomicInteger,
    var mainContentTime: AtomicInteger,
    var blackOutTime: AtomicInteger,
    var preparingTime:AtomicInteger
) {

    /**
     * New AtomicInteger objects replace the old ones instead of being zeroed in place. Code still
     * holding an old reference keeps counting into an object this container no longer exposes.
     */
    fun clearTimers() {
        initTime = AtomicInteger(0)
        bufferingTime = AtomicInteger(0)
        adTime = AtomicInteger(0)
        pausedTime = AtomicInteger(0)
        mainContentTime = AtomicInteger(0)
        blackOutTime = AtomicInteger(0)
        preparingTime = AtomicInteger(0)
    }

    companion object {
        @JvmStatic
        fun createNewContainer(): TimerCountsContainer {
            return TimerCountsContainer(
                initTime = AtomicInteger(0),
                bufferingTime = AtomicInteger(0),
                adTime = AtomicInteger(0),
                pausedTime = AtomicInteger(0),
                mainContentTime = AtomicInteger(0),
                blackOutTime = AtomicInteger(0),
                preparingTime = AtomicInteger(0)
            )
        }
    }
}
