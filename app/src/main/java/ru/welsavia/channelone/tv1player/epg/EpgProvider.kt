/*
 * Polls an EPG URL on a background coroutine that starts as soon as the object is built. Each good
 * response is mapped into the shared epg field, stamped with the server's time. currentProgram
 * reads the latest snapshot, and releaseEpgProvider stops the polling loop. HTTP and JSON-parse
 * failures are passed to the listener. Any other exception is only logged, and polling goes on
 * after every kind of failure.
 */
package ru.welsavia.channelone.tv1player.epg

import com.google.gson.stream.MalformedJsonException

import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import ru.welsavia.channelone.tv1player.api.EpgApi
import ru.welsavia.channelone.tv1player.api.RetrofitSimpleClient
import ru.welsavia.channelone.tv1player.epg.mapper.EpgMapper
import ru.welsavia.channelone.tv1player.epg.model.Epg
import ru.welsavia.channelone.tv1player.epg.model.Program
import ru.welsavia.channelone.tv1player.util.HttpRequestException
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.welsavia.channelone.tv1player.util.awaitResponse

class EpgProvider(
    val url: String,
    private val epgApiListener: EpgApiListener
) {

    companion object {

        private const val DATE_HEADER_NAME = "date"

        private const val REFRESH_PERIOD = 10_000L

    }

    @get:Synchronized
    @set:Synchronized
    var epg: Epg? = null

    /**
     * The job is not tied to any lifecycle, so it keeps running until releaseEpgProvider cancels
     * it.
     */
    private var job: Job = GlobalScope.launch(Dispatchers.IO) {
        initEpg()
    }

    internal suspend fun initEpg(){
        coroutineScope {
            // An empty URL ends the job at once, without any request, and epg stays null.
            if (url.isEmpty()) return@coroutineScope
            while(isActive) {
                try {
                    val epg = RetrofitSimpleClient.getClient().create(EpgApi::class.java)
                        .getEpg(url)
                    val response = epg.awaitResponse()

                    Loggi.d("GET_EPG task completed")

                    response.body()?.let { epgResponse ->
                        if (epgResponse.programmes != null) {
                            // The server's Date header is preferred as the current time, and the
                            // device clock is used only when the header is missing.
                            val dateHeader = response.headers().getDate(DATE_HEADER_NAME) ?: Date()

                            // The time is converted from milliseconds to seconds: 5_000 ms becomes
                            // 5.
                            this@EpgProvider.epg = EpgMapper.map(epgResponse, dateHeader.time / 1000)

                        } else {
                            Loggi.w("Epg response is empty")
                        }
                    }
                } catch (exception: HttpRequestException) {
                    Loggi.w("Epg response has http error")
                    epgApiListener.onEpgApiRequestHttpErrorCode(exception.code, url, exception)
                } catch (exception: MalformedJsonException) {

                    Loggi.w("Epg response parse error. ${exception.message}")

                    epgApiListener.onEpgApiParseResponseError(url, exception)
                } catch (exception: Exception) {
                    Loggi.w("Epg is unavailable", exception)
                }
                // The wait also follows failures, so an unreachable endpoint is retried every 10
                // seconds; cancellation takes effect here or at the isActive check.
                delay(REFRESH_PERIOD)
            }
        }
    }

    /**
     * @return program running at the epg timestamp if the epg has one
     * @return empty program if the epg is not set or has no matching program
     */
    val currentProgram: Program
        get(){
        val epg = this.epg?.copy()
        // The timestamp is the time of the last fetch, not the present moment. The current program
        // therefore changes only when a refresh arrives.
        val currentTimestamp = epg?.timestamp ?: 0
        return (epg?.programs?.firstOrNull {
            // Both bounds are strict. For a period from 100 to 200, timestamp 150 matches but 100
            // does not; a null epg gives 0 and falls through to the empty program.
            it.period.startTime < currentTimestamp && it.period.endTime > currentTimestamp
        }) ?: Program.emptyProgram()
    }

    fun releaseEpgProvider() {
        Loggi.d("Release epg provider")

        job.cancel()
    }

}
