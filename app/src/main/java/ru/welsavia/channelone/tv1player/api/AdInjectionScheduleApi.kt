/*
 * Retrofit endpoint that fetches the ad injection schedule from a URL given per call. A missing
 * ad_injections key leaves adInjections null, not empty.
 */
package ru.welsavia.channelone.tv1player.api

import com.google.gson.annotations.SerializedName
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url
import ru.welsavia.channelone.tv1player.api.model.AdInjection

interface AdInjectionScheduleApi {
    @GET
    fun getAdInjectionSchedule(@Url url: String): Call<AdInjectionSchedule>
}

/**
 * The ad injections of the stream's schedule.
 */
data class AdInjectionSchedule(
    @SerializedName("ad_injections")
    val adInjections: List<AdInjection>?
)
