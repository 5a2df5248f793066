/*
 * Retrofit GET of the remote player config; the reply nests it as result.config, and every level
 * may be null.
 */
package ru.welsavia.channelone.tv1player.api

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url
import ru.welsavia.channelone.tv1player.api.model.Config
import ru.welsavia.channelone.tv1player.api.model.JsonRpcResult
import ru.welsavia.channelone.tv1player.api.model.RemoteConfig

interface PlayerConfigApi {
    @GET
    fun getRemoteConfig(@Url url: String): Call<JsonRpcResult<Config<RemoteConfig>>>
}
