/*
 * Gson fills this from JSON whose snake_case keys map through SerializedName to a page id, an
 * optional category id and params, a two-level map of strings.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName
import java.util.HashMap

data class YandexAdSettings(
    @SerializedName("page_id") val pageId: String,
    @SerializedName("category_id") val categoryId: String?,
    @SerializedName("params") val params: HashMap<String, HashMap<String, String>>,
)
