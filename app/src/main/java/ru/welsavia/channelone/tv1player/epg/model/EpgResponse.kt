/*
 * Top-level Gson-parsed EPG payload with nullable fields. EpgMapper reads only id and programmes,
 * and a null programmes list makes it return an empty Epg.
 */
package ru.welsavia.channelone.tv1player.epg.model

import com.google.gson.annotations.SerializedName

data class EpgResponse(
    @SerializedName("channel_id_in_contractor_epg")
    val channelIdInContractorEpg: String?,
    @SerializedName("current_ts")
    val currentTs: Int?,
    @SerializedName("id")
    val id: Int?,
    @SerializedName("programmes")
    val programmes: List<Programme>?,
    @SerializedName("timezone_sec")
    val timezoneSec: Int?,
    @SerializedName("title")
    val title: String?
)
