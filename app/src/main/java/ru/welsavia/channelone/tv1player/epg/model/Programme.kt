/*
 * Describes one programme entry as Gson reads it from JSON, with each property bound to its key
 * through SerializedName. Every field is nullable because Gson leaves a property null when its key
 * is absent from the JSON. Code reading these values must therefore check each one before use.
 */
package ru.welsavia.channelone.tv1player.epg.model

import com.google.gson.annotations.SerializedName

data class Programme(
    @SerializedName("begin_ts")
    val beginTs: Int?,
    @SerializedName("begin_unrounded_ts")
    val beginUnroundedTs: Int?,
    @SerializedName("categories")
    val categories: List<CategoryResponse>?,
    @SerializedName("end_ts")
    val endTs: Int?,
    @SerializedName("end_unrounded_ts")
    val endUnroundedTs: Int?,
    @SerializedName("episodes")
    val episodes: List<EpisodeResponse>?,
    @SerializedName("id")
    val id: Int?,
    @SerializedName("project_id")
    val projectId: Int?,
    @SerializedName("project_id_in_contractor_epg")
    val projectIdInContractorEpg: String?,
    @SerializedName("season_id")
    val seasonId: Int?,
    @SerializedName("season_id_in_contractor_epg")
    val seasonIdInContractorEpg: String?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("advertisement_allowed")
    val isAdvertsAllowed: Boolean?
)
