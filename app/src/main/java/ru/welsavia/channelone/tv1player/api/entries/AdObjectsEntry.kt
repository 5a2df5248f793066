/*
 * Groups ad setups by playback slot; a list is null when Gson finds no matching key.
 */
package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName

data class AdObjectsEntry(
    @SerializedName("prerolls")
    val prerolls: List<AdObjectEntry>?,

    @SerializedName("midrolls")
    val midrolls: List<AdObjectEntry>?,

    @SerializedName("pauserolls")
    val pauserolls: List<AdObjectEntry>?
)
