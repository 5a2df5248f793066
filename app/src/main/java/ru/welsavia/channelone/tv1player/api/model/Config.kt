/*
 * Generic wrapper whose nullable config field holds the payload.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

data class Config<T>(
    @SerializedName("config")
    val config: T?
)
