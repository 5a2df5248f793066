/*
 * Gathers what is needed to play a live channel: first a blocking check, then an HLS session, a
 * stream list and an advert config fetched concurrently, each from its own queue of candidate
 * urls. Each fetch polls one url at a time and moves to the next on failure. The results go
 * through LiveInfoStreamMapper and end in the listener's onComplete or onError. All coroutines run
 * on the main dispatcher and share the url queues, the activeCalls list and the listener, which
 * requestLiveStreamInfo must set before any internal method runs.
 */
package ru.welsavia.channelone.tv1player.api

import com.google.gson.stream.MalformedJsonException

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import retrofit2.Call
import retrofit2.Retrofit

import ru.welsavia.channelone.tv1player.api.model.AdvertStream
import ru.welsavia.channelone.tv1player.api.model.LiveStreamApiDataSource
import ru.welsavia.channelone.tv1player.api.model.LiveStreamList
import ru.welsavia.channelone.tv1player.api.model.LiveStreamSession
import ru.welsavia.channelone.tv1player.exceptions.StreamFormatInfoException
import ru.welsavia.channelone.tv1player.player.model.ErrorCodeType
import ru.welsavia.channelone.tv1player.player.model.LiveStreamInfo
import ru.welsavia.channelone.tv1player.player.model.mapper.LiveInfoStreamMapper
import ru.welsavia.channelone.tv1player.util.CollectionUtils
import ru.welsavia.channelone.tv1player.util.HttpRequestException
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.welsavia.channelone.tv1player.util.await

/**
 * Asynchronous provider of data for playing TV channel live stream.
 * Use [requestLiveStreamInfo] to fetch live stream info data and its result to [LiveStreamPlaylistListener] interface
 *
 */
class LiveStreamInfoProvider(
    retrofit: Retrofit,
    private val liveStreamApiDataSource: LiveStreamApiDataSource,
    private val customCdnDomain: String?
) : CoroutineScope {

    /**
     * Parent job of every coroutine launched by requestLiveStreamInfo.
     */
    private val job = Job()

    /**
     * The main dispatcher keeps all coroutines on one thread, so the concurrent fetches add to and
     * remove from activeCalls and call the listener without racing each other.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    private val liveStreamApi = retrofit.create(LiveStreamApi::class.java)
    private val proxyTypeApi = retrofit.create(ProxyTypeApi::class.java)
    /**
     * Queues are drained by poll and urls are never put back, so a second request on the same
     * provider only tries urls left over from the first.
     */
    private val proxyTypeQueue = CollectionUtils.createValidQueue(liveStreamApiDataSource.proxyTypeUrls)
    private val streamApiUrlsQueue = CollectionUtils.createValidQueue(liveStreamApiDataSource.apiUrl, liveStreamApiDataSource.apiUrls)
    private val apiHlsUrlsQueue = CollectionUtils.createValidQueue(liveStreamApiDataSource.apiHlsUrl, liveStreamApiDataSource.apiHlsUrls)
    private val apiAdUrlsQueue = CollectionUtils.createValidQueue(liveStreamApiDataSource.apiAdUrl, liveStreamApiDataSource.apiAdUrls)
    /**
     * Holds the in-flight calls so cancelActiveCall can reach them; each fetch removes its call as
     * soon as await returns or throws.
     */
    private val activeCalls: MutableList<Call<*>> = mutableListOf()
    private lateinit var listener: LiveStreamPlaylistListener

    /**
     * Replaces the listener for the whole provider, including any coroutine still running from an
     * earlier request.
     */
    fun requestLiveStreamInfo(listener: LiveStreamPlaylistListener) {
        this.listener = listener

        // The stream list is the only required piece, so with no stream urls the request fails at
        // once with API1UN and no coroutine is started.
        if (streamApiUrlsQueue.isEmpty()) {
            listener.onError(ErrorCodeType.API1UN)
            return
        }

        launch {
            // Runs before the other fetches start; on true the PTB error has already been sent to
            // the listener.
            if (checkUserIsBlocking()) return@launch
            // The three async blocks start together, so the session, stream and advert requests
            // overlap in time; awaiting them in sequence only orders how their results are read.
            val urlSession = async { getLiveStreamSession() }
            val streamList = async { getLiveStreamList() }
            val nextAdInfo = async { getAdvertStream() }
            val hls = urlSession.await()
            // A null list means every stream url failed, and getLiveStreamList has already
            // reported API1NW, or the request was cancelled. The session and advert results may be null and are passed on as
            // they are.
            val streams = streamList.await() ?: return@launch
            val advertStream = nextAdInfo.await()
            processFinalResult(hls, streams, advertStream)
        }
    }

    /**
     * Cancelling makes a pending await throw, and the fetch methods check isCanceled to return
     * null instead of moving on to the next url.
     */
    fun cancelActiveCall() {
        activeCalls.forEach { it.cancel() }
        activeCalls.clear()
    }

    /**
     * Only IllegalArgumentException is caught: StreamFormatInfoException carries its own error
     * code, and any other such exception is reported as LS.
     */
    internal fun processFinalResult(session: LiveStreamSession?, streamList: LiveStreamList, advertStream: AdvertStream?) {
        try {
            val info = LiveInfoStreamMapper.map(liveStreamApiDataSource.apiFormat, session, streamList, advertStream, customCdnDomain)
            listener.onComplete(info)
        } catch (ex: IllegalArgumentException) {
            if (ex is StreamFormatInfoException) {
                listener.onError(ex.errorCodeType)
            } else {
                listener.onError(ErrorCodeType.LS)
            }
        }
    }

    /**
     * Every attempt polls one url and retries by recursion, so the depth is at most the queue
     * size. Running out of urls returns null without calling onError, because the session is
     * optional for processFinalResult.
     */
    internal suspend fun getLiveStreamSession(): LiveStreamSession? {
        if (apiHlsUrlsQueue.isEmpty()) {
            Loggi.w("HLS_SESSION api error: queue of urls is null or empty")
            return null
        }

        val url = apiHlsUrlsQueue.poll()
        val call = liveStreamApi.getLiveStreamSession(url)
        activeCalls.add(call)

        return try {
            val response = call.await()
            activeCalls.remove(call)

            // A response whose session is null or blank counts as a failure and moves on to the
            // next url.
            if (!response.session.isNullOrBlank()) {
                return response
            } else {
                Loggi.w("GET_HLS_SESSION_ERROR, url is: $url")
                return getLiveStreamSession()
            }
        } catch (cause: HttpRequestException) {
            activeCalls.remove(call)
            listener.onSecondaryApiRequestHttpErrorCode(cause.code, url, cause)
            getLiveStreamSession()
        } catch (ex: MalformedJsonException) {
            activeCalls.remove(call)
            listener.onSecondaryApiParseResponseError(url, ex)
            getLiveStreamSession()
        } catch (ex: Exception) {
            activeCalls.remove(call)
            // A cancelled call stops the whole chain here rather than trying the remaining urls.
            if (call.isCanceled) return null
            Loggi.w("GET_HLS_SESSION_ERROR, url is: $url")
            return getLiveStreamSession()
        }
    }

    /**
     * Unlike the session and advert fetches, exhausting this queue reports API1NW, since a missing
     * stream list ends the request.
     */
    internal suspend fun getLiveStreamList(): LiveStreamList? {
        if (streamApiUrlsQueue.isEmpty()) {
            Loggi.e("GET_STREAM_INFO_ERROR: queue of urls is empty")
            listener.onError(ErrorCodeType.API1NW)
            return null
        }

        val url = streamApiUrlsQueue.poll()
        val call = liveStreamApi.getStreamList(url)
        activeCalls.add(call)

        return try {
            val response = call.await()
            activeCalls.remove(call)
            return response
        } catch (ex: Exception) {
            activeCalls.remove(call)
            if (call.isCanceled) return null
            Loggi.e("GET_STREAM_INFO_ERROR, url is: $url")
            getLiveStreamList()
        }
    }

    /**
     * With two ad urls where the first returns an invalid config and the second throws,
     * onAdsConfigFetchError fires twice and null is returned.
     */
    internal suspend fun getAdvertStream(): AdvertStream? {
        if (apiAdUrlsQueue.isEmpty()) {
            Loggi.w("AD_INFO_ERROR: queue of urls is empty")
            return null
        }

        val url = apiAdUrlsQueue.poll()
        val call = liveStreamApi.getAdvertisingForLiveSteaming(url)
        activeCalls.add(call)

        return try {
            val response = call.await()
            activeCalls.remove(call)

            // An invalid config is reported like a failed request, and the next url is tried.
            return if (response.isValid()) {
                response
            } else {
                listener.onAdsConfigFetchError(url)
                getAdvertStream()
            }
        } catch (ex: Exception) {
            activeCalls.remove(call)
            if (call.isCanceled) return null
            listener.onAdsConfigFetchError(url)
            getAdvertStream()
        }
    }

    /**
     * Returns false once the queue is empty, so if every proxy-type url fails or gives no answer,
     * the user is treated as not blocked. For example, with urls A, B and C, where A throws an
     * HTTP error, B has a null blockUser and C answers false, the result is false after three
     * requests.
     */
    internal suspend fun checkUserIsBlocking(): Boolean {
        if (proxyTypeQueue.isEmpty()) return false

        val proxyTypeUrl = proxyTypeQueue.poll()
        val call = proxyTypeApi.getProxyType(proxyTypeUrl)
        activeCalls.add(call)
        return try {
            val item = call.await()
            activeCalls.remove(call)

            // No answer about blocking from this url: try the next one
            when (val isBlocking = item.proxyTypeResult?.blockUser) {
                null -> checkUserIsBlocking()
                // Only an explicit true blocks playback; in that case this method reports PTB and
                // requestLiveStreamInfo stops without fetching anything else.
                true -> {
                    listener.onError(ErrorCodeType.PTB)
                    true
                }

                else -> false
            }
        } catch (throwable: HttpRequestException) {
            activeCalls.remove(call)
            listener.onSecondaryApiRequestHttpErrorCode(throwable.code, proxyTypeUrl, throwable)
            checkUserIsBlocking()
        } catch (throwable: MalformedJsonException) {
            activeCalls.remove(call)
            Loggi.e("Cant parse json", throwable)
            listener.onSecondaryApiParseResponseError(proxyTypeUrl, throwable)
            checkUserIsBlocking()
        } catch (throwable: Exception) {
            // Unlike the other fetches, this branch does not check isCanceled, so it moves on to
            // the next url even after a cancel.
            activeCalls.remove(call)
            Loggi.e("PROXY_TYPE_FETCH_ERROR", throwable)
            checkUserIsBlocking()
        }
    }

    /**
     *  Listener of results to fetch live stream info
     */
    interface LiveStreamPlaylistListener {

        /**
         * Called when http error occurred on request secondary host url
         *
         * @param httpErrorCode http error code
         * @param apiUrl url of stream data source
         * @param e cause of the error
         */
        fun onSecondaryApiRequestHttpErrorCode(httpErrorCode: Int, apiUrl: String, e: Throwable?)

        /**
         * Called when error occured on a parsing of server response on secondary host given
         *
         * @param apiUrl url of stream data source
         * @param e cause of the error
         */
        fun onSecondaryApiParseResponseError(apiUrl: String, e: Throwable?)

        /**
         * Called when advertising config could not be fetched from advertising host
         */
        fun onAdsConfigFetchError(url: String?)

        /**
         * Called when live stream info data successufully received
         *
         * @param liveStreamInfo LiveStreamInfo data
         */
        fun onComplete(liveStreamInfo: LiveStreamInfo?)

        /**
         * Called when error occurred
         *
         * @param errorType error type
         */
        fun onError(errorType: ErrorCodeType?)
    }
}
