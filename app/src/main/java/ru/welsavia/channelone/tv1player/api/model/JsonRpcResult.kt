package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

/**
 * The JSON-RPC style envelope of the remote config answer.
 */
data class JsonRpcResult<T>(
    @SerializedName("result")
    val result: T?
)
