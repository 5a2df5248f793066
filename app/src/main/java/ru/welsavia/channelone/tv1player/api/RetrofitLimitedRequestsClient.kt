/*
 * Supplies one shared Retrofit instance whose OkHttp dispatcher runs at most one request at a
 * time, so further asynchronous calls wait in its queue.
 */
package ru.welsavia.channelone.tv1player.api

import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import retrofit2.Retrofit

internal object RetrofitLimitedRequestsClient {
    private const val STUB_URL = "https://example.com/"
    private const val MAX_REQUESTS = 1

    /**
     * Built on first access; Kotlin's default lazy is synchronized, so concurrent callers share
     * one instance.
     */
    val client by lazy { createClient() }

    private fun createClient(): Retrofit {
        val limitedOkHttpClient = OkHttpClient.Builder()
            .dispatcher(Dispatcher().apply { maxRequests = MAX_REQUESTS })
            .build()

        return Retrofit.Builder()
            .baseUrl(STUB_URL)
            .client(limitedOkHttpClient)
            .build()
    }
}
