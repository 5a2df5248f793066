/*
 * Fetches the ad injection schedule from one fixed URL with a blocking Retrofit call and turns
 * every outcome into a list rather than an exception. The factory builds the API proxy from a
 * shared Retrofit instance. schedule() returns the parsed injections on success. On HTTP errors,
 * parse errors, timeouts and unknown hosts it reports to the secondary error listener and then
 * returns an empty list.
 */
package ru.welsavia.channelone.tv1player.util

import com.google.gson.stream.MalformedJsonException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.Retrofit
import ru.welsavia.channelone.tv1player.api.AdInjectionScheduleApi
import ru.welsavia.channelone.tv1player.api.SecondaryApiErrorListener
import ru.welsavia.channelone.tv1player.api.model.AdInjection

class AdvertInjectionsRepository private constructor(
    private val adInjectionScheduleApi: AdInjectionScheduleApi,
    private val mScheduleUrl: String?,
    private val secondaryApiErrorListener: SecondaryApiErrorListener
) {
    /**
     * Blocks the calling thread until the request finishes. A missing or empty URL returns at
     * once, with no network call and no listener report.
     */
    fun schedule(): List<AdInjection> {
        if (mScheduleUrl == null || mScheduleUrl.isEmpty()) {
            return ArrayList(0)
        }

        try {
            val response =
                adInjectionScheduleApi.getAdInjectionSchedule(mScheduleUrl)
                    .execute()
            if (response.isSuccessful) {
                // A successful response whose body or adInjections is null falls through to the
                // empty list without notifying the listener.
                response.body()?.adInjections?.let {
                    return it
                }
            } else {
                Loggi.e("Response with http error code", mScheduleUrl)
                secondaryApiErrorListener.onRequestHttpErrorCode(
                    response.code(),
                    mScheduleUrl,
                    HttpRequestException(response.code())
                )
            }
        } catch (e: MalformedJsonException) {
            // This clause must stay ahead of the generic Exception clause, or JSON parse failures
            // would land in its else branch and only be logged.
            val errorMessage = "Cant parse json. ${e.message}"
            Loggi.e(errorMessage, e)
            secondaryApiErrorListener.onParseResponseError(mScheduleUrl, e)
        } catch (e: Exception) {
            // Network failures go through the same HTTP-code callback: a timeout is reported as
            // 504 and an unresolved host as 404. Any other exception is only logged.
            when (e) {
                is SocketTimeoutException -> {
                    Loggi.e("Response with http error code", mScheduleUrl)
                    secondaryApiErrorListener.onRequestHttpErrorCode(
                        TIMEOUT_GATEWAY,
                        mScheduleUrl,
                        HttpRequestException(TIMEOUT_GATEWAY)
                    )
                }
                is UnknownHostException -> {
                    Loggi.e("Response with http error code", mScheduleUrl)
                    secondaryApiErrorListener.onRequestHttpErrorCode(
                        HOST_NOT_FOUND,
                        mScheduleUrl,
                        HttpRequestException(HOST_NOT_FOUND)
                    )
                }
                else -> {
                    Loggi.e("Cant get ad inject schedule", e)
                }
            }
        }
        return ArrayList(0)
    }

    companion object {
        fun createInstance(
            retrofit: Retrofit,
            adInjectionScheduleUrl: String?,
            secondaryApiErrorListener: SecondaryApiErrorListener
        ): AdvertInjectionsRepository {
            return AdvertInjectionsRepository(
                retrofit.create(AdInjectionScheduleApi::class.java),
                adInjectionScheduleUrl,
                secondaryApiErrorListener
            )
        }
    }
}
