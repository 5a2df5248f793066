package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

/**
 * Layouts of the stream list answer: a list of items with one URL per format, or one URL list
 * per format.
 */
enum class ApiFormat {
    @SerializedName("channel_one")
    CHANNEL_ONE,

    @SerializedName("ctc")
    CTC
}
