/*
 * Retrofit GET request whose full URL is supplied per call, with the response parsed into
 * TimezoneApiResult.
 */
package ru.welsavia.channelone.tv1player.api

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url
import ru.welsavia.channelone.tv1player.api.model.TimezoneApiResult

internal interface TimezoneApi {

    @GET
    fun getTimezone(@Url url: String): Call<TimezoneApiResult>
}
