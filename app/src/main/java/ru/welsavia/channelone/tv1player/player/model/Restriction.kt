/*
 * Describes one restriction: a begin/end timestamp window, allowed and forbidden country and geo
 * lists, and a broadcasting flag that defaults to false.
 */
package ru.welsavia.channelone.tv1player.player.model

data class Restriction(
    val beginTs: Long = 0,
    val endTs: Long = 0,
    val allowedCountries: List<String>,
    val allowedGeo: List<String>,
    val forbiddenCountries: List<String>,
    val forbiddenGeo: List<String>,
    val broadcastingAllowed: Boolean = false
) {
    companion object {
        @JvmStatic
        fun createEmptyRestrictionList(): Restriction {
            // Only the lists are passed, so the result has zero timestamps, empty mutable lists
            // and broadcastingAllowed false.
            return Restriction(
                allowedCountries = ArrayList(),
                allowedGeo = ArrayList(),
                forbiddenCountries = ArrayList(),
                forbiddenGeo = ArrayList()
            )
        }
    }
}
