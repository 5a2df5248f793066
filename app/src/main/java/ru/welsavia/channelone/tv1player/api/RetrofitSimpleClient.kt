package ru.welsavia.channelone.tv1player.api

import android.os.Handler
import android.os.Looper
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit with default settings for the remote config and the EPG; every request names its own
 * URL and its callbacks run on the main thread.
 */
object RetrofitSimpleClient {
    private const val STUB_URL = "https://example.com/"

    private val retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(STUB_URL)
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    @JvmStatic
    fun getClient(): Retrofit = retrofit
}
