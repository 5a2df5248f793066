/*
 * Retrofit endpoints for the stream session token, the stream list and live advertising. Each call
 * takes a full URL, so the Retrofit base URL is not used.
 */
package ru.welsavia.channelone.tv1player.api

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url
import ru.welsavia.channelone.tv1player.api.model.AdvertStream
import ru.welsavia.channelone.tv1player.api.model.LiveStreamList
import ru.welsavia.channelone.tv1player.api.model.LiveStreamSession

internal interface LiveStreamApi {
    @GET
    fun getLiveStreamSession(@Url url: String): Call<LiveStreamSession>

    @GET
    fun getStreamList(@Url url: String): Call<LiveStreamList>

    @GET
    fun getAdvertisingForLiveSteaming(@Url url: String): Call<AdvertStream>
}
