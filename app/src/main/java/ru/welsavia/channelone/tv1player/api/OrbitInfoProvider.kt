/*
 * Decides which live stream data source to hand to StreamDataCallback, based on a timezone. A
 * timezone chosen by the client is used directly. Otherwise, if a timezone API URL and orbits are
 * configured, the API is asked asynchronously and its answer is matched against the orbits. Every
 * failure, missing value or unmatched timezone falls back to the source and default timezone from
 * the player configuration. Pending calls are tracked so they can be cancelled, and HTTP errors
 * and malformed JSON are also reported to secondaryApiErrorListener.
 */
package ru.welsavia.channelone.tv1player.api

import com.google.gson.stream.MalformedJsonException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import ru.welsavia.channelone.tv1player.api.model.Orbit
import ru.welsavia.channelone.tv1player.api.model.TimezoneApiResult
import ru.welsavia.channelone.tv1player.player.LiveStreamApiDataSourceMapper
import ru.welsavia.channelone.tv1player.player.PlayerConfiguration
import ru.welsavia.channelone.tv1player.util.HttpRequestException
import ru.welsavia.channelone.tv1player.util.Loggi

internal class OrbitInfoProvider(
    private val retrofit: Retrofit,
    private val playerConfiguration: PlayerConfiguration,
    private val streamDataCallback: StreamDataCallback,
    private val secondaryApiErrorListener: SecondaryApiErrorListener
) {
    /**
     * Holds calls that were enqueued but not yet answered; each one is removed in its own
     * onResponse or onFailure.
     */
    private var activeCalls = mutableListOf<Call<TimezoneApiResult>>()

    /**
     * Cancel active calls to timezone API.
     */
    fun cancelActiveCall() {
        // Cancelling does not clear the list; entries are removed only when the callbacks remove
        // them.
        activeCalls.forEach { call -> call.cancel() }
    }

    /**
     * Resolve the current timezone and send the matching stream data source.
     */
    fun setUpCurrentOrbit() {
        getTimezone()
    }

    private fun getTimezone() {
        // A client-selected timezone skips the network entirely. Without one, the API is asked
        // only when a URL and at least one orbit are configured, and otherwise the default source
        // is sent.
        if (isOrbitConfigurationValid() && playerConfiguration.clientSelectedTimezone == null) {
            val api = retrofit.create(TimezoneApi::class.java)
            val url = playerConfiguration.timezoneApiUrl
            if (url == null) {
                sendDefaultStreamDataSource()
                return
            }
            val call = api.getTimezone(url)
            activeCalls.add(call)
            call.enqueue(object : Callback<TimezoneApiResult> {
                override fun onResponse(
                    call: Call<TimezoneApiResult>, response: Response<TimezoneApiResult>
                ) {
                    activeCalls.remove(call)

                    // A successful response with no body or no timezone still falls back to the
                    // default source.
                    if (response.isSuccessful) {
                        val timezone = response.body()?.result?.timezone
                        timezone?.let {
                            sendCurrentOrbit(it)
                        } ?: sendDefaultStreamDataSource()
                    } else {
                        Loggi.w("TIMEZONE_API_ERROR response is not valid", url)
                        secondaryApiErrorListener.onRequestHttpErrorCode(
                            response.code(),
                            url,
                            HttpRequestException(response.code())
                        )
                        sendDefaultStreamDataSource()
                    }
                }

                override fun onFailure(call: Call<TimezoneApiResult>, t: Throwable) {
                    activeCalls.remove(call)

                    // A parse failure is reported, but unless the call was cancelled it still ends
                    // with the default source being sent.
                    if (t is MalformedJsonException) {
                        Loggi.e("TIMEZONE_API_ERROR data parse error", t)
                        secondaryApiErrorListener.onParseResponseError(url, t)
                    }
                    // A cancelled call delivers nothing, so the callback gets no stream data from
                    // that request.
                    if (call.isCanceled) {
                        Loggi.w("Timezone call is cancelled.")
                    } else {
                        sendDefaultStreamDataSource()
                    }
                }
            })
        } else if (playerConfiguration.clientSelectedTimezone == null) {
            sendDefaultStreamDataSource()
        } else {
            val clientSelectedTimezone = playerConfiguration.clientSelectedTimezone ?: ""
            sendCurrentOrbit(clientSelectedTimezone)
        }
    }

    private fun sendCustomStreamDataSource(currentOrbit: Orbit, selectedTimezone: String) {
        val streamDataSource =
            LiveStreamApiDataSourceMapper.mapFromOrbit(playerConfiguration, currentOrbit)

        // The timezone is sent before the data source, in the same order as
        // sendDefaultStreamDataSource.
        streamDataCallback.sendSelectedTimezone(selectedTimezone)
        streamDataCallback.collectStreamDataSource(streamDataSource)
    }

    private fun sendDefaultStreamDataSource() {
        val streamDataSource = LiveStreamApiDataSourceMapper.mapFromPlayerConfig(playerConfiguration)

        streamDataCallback.sendSelectedTimezone(playerConfiguration.defaultTimezone)
        streamDataCallback.collectStreamDataSource(streamDataSource)
    }

    private fun sendCurrentOrbit(timezone: String) {
        val orbits = playerConfiguration.orbits
        // Picks the first orbit that lists the exact timezone string. With orbits A[tz1, tz2] and
        // B[tz2], "tz2" selects A, and no match falls back to the default source.
        val currentOrbit = orbits.find { orbit -> orbit.timezones.contains(timezone) }

        if (currentOrbit == null) {
            sendDefaultStreamDataSource()
        } else {
            sendCustomStreamDataSource(currentOrbit, timezone)
        }
    }

    private fun isOrbitConfigurationValid(): Boolean {
        val timezoneApiUrl = playerConfiguration.timezoneApiUrl
        return !timezoneApiUrl.isNullOrEmpty() && !playerConfiguration.orbits.isNullOrEmpty()
    }
}
