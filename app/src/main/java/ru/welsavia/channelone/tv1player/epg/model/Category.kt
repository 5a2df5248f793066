/*
 * Non-null category model. emptyCategory sets all three fields to empty strings.
 */
package ru.welsavia.channelone.tv1player.epg.model

data class Category(
    val categoryIdInContractorEpg: String,
    val id: String,
    val title: String
) {
    companion object {
        fun emptyCategory(): Category = Category("", "", "")
    }
}
