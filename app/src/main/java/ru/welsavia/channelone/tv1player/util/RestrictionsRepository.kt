/*
 * Fetches the restrictions schedule with a blocking Retrofit call, rotating through a fixed list
 * of URLs. The current index persists between calls, so each call tries exactly one URL. Some
 * failures move the next call to the following URL, wrapping around after the last. Callers get
 * the body or null.
 */
package ru.welsavia.channelone.tv1player.util

import com.google.gson.stream.MalformedJsonException
import retrofit2.Retrofit
import ru.welsavia.channelone.tv1player.api.RestrictionsScheduleApi
import ru.welsavia.channelone.tv1player.api.SecondaryApiErrorListener
import ru.welsavia.channelone.tv1player.api.model.RestrictionsResult

/**
 * This repository rotates a set of urls, if one didn't return correct body restriction model,
 * switch to next.
 */
class RestrictionsRepository private constructor(
    private val restrictionsScheduleApi: RestrictionsScheduleApi,
    private val restrictionsApiUrls: List<String>,
    private val secondaryApiErrorListener: SecondaryApiErrorListener
) {
    /**
     * Index into restrictionsApiUrls of the URL the next call uses; switchActualIndex keeps it
     * within range.
     */
    private var actualIndex = 0

    fun restrictionsResult(): RestrictionsResult? {
        // An empty list returns null before indexing, which would otherwise throw.
        if (restrictionsApiUrls.isEmpty()) {
            return null
        }

        val actualSet = restrictionsApiUrls[actualIndex]
        try {
            val response = restrictionsScheduleApi.getRestrictionsSchedule(actualSet).execute()
            if (response.isSuccessful) {
                val body = response.body()
                // A successful response is only accepted when restrictionApiModels is present;
                // otherwise the next URL is used on the following call.
                if (body?.restrictionApiModels != null) {
                    return body
                } else {
                    Loggi.d("RESTRICTION response is not correct. Switch to next")
                    switchActualIndex()
                }
            } else {
                // HTTP errors and JSON parse errors keep the same URL for the next call; only a
                // bad body or another exception rotates.
                Loggi.e("Response with http error code", actualSet)
                secondaryApiErrorListener.onRequestHttpErrorCode(
                    response.code(), actualSet,
                    HttpRequestException(response.code())
                )
            }
        } catch (e: MalformedJsonException) {
            val errorMessage = "Cant parse json. ${e.message}"
            Loggi.e(errorMessage, e)
            secondaryApiErrorListener.onParseResponseError(actualSet, e)
        } catch (e: Exception) {
            Loggi.e("RESTRICTIONS_API_ERROR: cant get restrictionApiModels schedule", e)
            switchActualIndex()
        }
        return null
    }

    private fun switchActualIndex() {
        // With three URLs the index goes 0, 1, 2, 0; with one URL it stays 0.
        if (actualIndex < restrictionsApiUrls.size - 1) {
            actualIndex++
        } else {
            actualIndex = 0
        }
    }

    companion object {
        fun createInstance(
            retrofit: Retrofit,
            restrictionsApiUrls: List<String>,
            secondaryApiErrorListener: SecondaryApiErrorListener
        ): RestrictionsRepository {
            return RestrictionsRepository(
                retrofit.create(RestrictionsScheduleApi::class.java),
                restrictionsApiUrls,
                secondaryApiErrorListener
            )
        }
    }
}
