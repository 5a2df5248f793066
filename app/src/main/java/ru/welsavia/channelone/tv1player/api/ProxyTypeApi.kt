package ru.welsavia.channelone.tv1player.api

import com.google.gson.annotations.SerializedName
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

internal interface ProxyTypeApi {
    @GET
    fun getProxyType(@Url url: String): Call<ProxyType>
}

/**
 * The who-am-I answer: whether this viewer is to be blocked as coming through a proxy.
 */
internal data class ProxyType(
    @SerializedName("result")
    val proxyTypeResult: ProxyTypeResult?
)

internal data class ProxyTypeResult(
    @SerializedName("block_user")
    val blockUser: Boolean?
)
