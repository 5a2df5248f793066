/*
 * Bundles a list of restrictions with a current timestamp, and treats an empty list with timestamp
 * -1 as the empty marker.
 */
package ru.welsavia.channelone.tv1player.player.model

data class RestrictionData(
    val restrictions: List<Restriction>,
    val currentTimestamp: Long
) {
    fun isEmptyRestriction(): Boolean {
        // Both must hold: an empty list with a real timestamp is not empty.
        return restrictions.isEmpty() && this.currentTimestamp == ILLEGAL_TIMESTAMP
    }

    companion object {
        const val ILLEGAL_TIMESTAMP: Long = -1
        fun createEmptyRestrictionData(): RestrictionData {
            return RestrictionData(emptyList(), ILLEGAL_TIMESTAMP)
        }
    }
}
