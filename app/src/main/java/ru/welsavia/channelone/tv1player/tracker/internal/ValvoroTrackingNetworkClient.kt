/*
 * Each call queues a GET of the holder's full tracking URL on a shared Retrofit service and
 * returns at once; the outcome arrives later on Retrofit's callback.
 */
package ru.welsavia.channelone.tv1player.tracker.internal

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url
import ru.welsavia.channelone.tv1player.api.RetrofitLimitedRequestsClient
import ru.welsavia.channelone.tv1player.tracker.internal.model.ValvoroTrackingHolder
import ru.welsavia.channelone.tv1player.util.Loggi

/**
 * Sends tracking URLs one at a time, in the order given; answers are not read.
 */
internal object ValvoroTrackingNetworkClient {
    /**
     * Created on first use from the shared client, so no service exists until the first event is
     * tracked.
     */
    private val api by lazy { RetrofitLimitedRequestsClient.client.create(TrackingApi::class.java) }

    fun trackEvent(holder: ValvoroTrackingHolder) {
        api.track(holder.trackingUrl).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // The body is closed to release the connection; a null body needs nothing.
                response.body()?.close()
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // Failures are only logged, tagged with the event name, and nothing here retries
                // them.
                Loggi.w("TRACKING ${holder.eventName}", t)
            }
        })
    }

    private interface TrackingApi {
        @GET
        fun track(@Url url: String): Call<ResponseBody>
    }
}
