package ru.welsavia.channelone.tv1player.api

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit with default settings for the remote config and the EPG; every request names its own
 * URL.
 */
object RetrofitSimpleClient {
    private const val STAB_URL = "https://example.com/"

    private val retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(STAB_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    @JvmStatic
    fun getClient(): Retrofit = retrofit
}
