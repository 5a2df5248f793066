/*
 * Holds one schedule entry as non-null values: its ids, time period, categories, episodes and
 * whether adverts may be shown, plus a blank-instance factory.
 */
package ru.welsavia.channelone.tv1player.epg.model

data class Program(
    val epgId: String,

    val period: Period,

    val projectId: String,

    val programId: String,

    val programIdContractor: String,

    val seasonId: String,

    val seasonIdContractor: String,

    val categories: List<Category>,

    val episodes: List<Episode>,

    val isAdvertsAllowed: Boolean
) {
    companion object {
        /**
         * Fills every string with an empty one, both lists with empty lists and adverts with
         * allowed, giving callers a non-null placeholder.
         */
        fun emptyProgram() = Program(
            "", Period.emptyPeriod(), "",
            "", "", "", "",
            listOf(), listOf(),
            true
        )
    }
}
