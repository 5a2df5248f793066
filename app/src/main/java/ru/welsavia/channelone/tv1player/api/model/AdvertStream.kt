/*
 * Wraps the JSON "result" field; isValid is false when that field was absent or null.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

data class AdvertStream(
    @SerializedName("result")
    val adList: AdList?
) {
    fun isValid() = adList != null
}
