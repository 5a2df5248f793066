package ru.welsavia.channelone.tv1player.epg.model

/**
 * The programmes of the schedule and the server time (seconds) they were fetched at.
 */
data class Epg(
    val timestamp: Long,
    val programs: List<Program>
) {
    companion object {
        fun emptyEpg() = Epg(0, emptyList())
    }
}
