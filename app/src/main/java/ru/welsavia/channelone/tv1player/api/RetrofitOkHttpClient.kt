package ru.welsavia.channelone.tv1player.api

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit for the stream APIs, with the configured timeouts; every request names its own URL and
 * its callbacks run on the main thread.
 */
object RetrofitOkHttpClient {
    private const val STUB_URL = "https://example.com/"

    @JvmStatic
    fun getClient(context: Context?, connectTimeoutMs: Int, readTimeoutMs: Int): Retrofit {
        val client = OkHttpClient.Builder()
            .connectTimeout(connectTimeoutMs.toLong(), TimeUnit.MILLISECONDS)
            .readTimeout(readTimeoutMs.toLong(), TimeUnit.MILLISECONDS)
            .build()
        return Retrofit.Builder()
            .baseUrl(STUB_URL)
            .client(client)
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
}
