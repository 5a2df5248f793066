/*
 * Non-null episode model. emptyEpisode sets both fields to empty strings.
 */
package ru.welsavia.channelone.tv1player.epg.model

data class Episode(
    val id: String,
    val num: String
) {
    companion object {
        fun emptyEpisode(): Episode = Episode("", "")
    }
}
