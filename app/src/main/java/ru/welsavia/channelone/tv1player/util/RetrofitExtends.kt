/*
 * Bridges Retrofit's callback API to coroutines and defines the status codes used when a network
 * exception is reported as an HTTP error. Both extensions enqueue the call and suspend until one
 * callback resumes the continuation. Non-2xx responses become HttpRequestException with their
 * status code. Timeouts and unknown hosts become the same exception with 504 or 404, and other
 * failures are rethrown unchanged.
 */
package ru.welsavia.channelone.tv1player.util

import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Code reported when the host name cannot be resolved.
 */
const val HOST_NOT_FOUND = 404

/**
 * Code reported when a request times out.
 */
const val TIMEOUT_GATEWAY = 504

/**
 * Returns only the body of a successful response; a successful response with a null body fails
 * with an Exception reading "Empty data".
 */
suspend fun <T> Call<T>.await(): T {
    // Each callback resumes the continuation exactly once, as suspendCoroutine requires.
    return suspendCoroutine { continuation ->
        enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body == null) {
                        continuation.resumeWithException(Exception("Empty data"))
                    } else {
                        continuation.resume(body)
                    }
                } else {
                    continuation.resumeWithException(HttpRequestException(response.code()))
                }
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                when (t) {
                    is SocketTimeoutException -> {
                        @Suppress("TooGenericExceptionThrown")
                        continuation.resumeWithException(HttpRequestException(TIMEOUT_GATEWAY))
                    }
                    is UnknownHostException -> {
                        @Suppress("TooGenericExceptionThrown")
                        continuation.resumeWithException(HttpRequestException(HOST_NOT_FOUND))
                    }
                    else -> {
                        @Suppress("TooGenericExceptionThrown")
                        continuation.resumeWithException(t)
                    }
                }
            }
        })
    }
}

/**
 * Unlike await, hands back the whole successful Response, so headers stay available and a null
 * body is left for the caller to handle.
 */
suspend fun <T> Call<T>.awaitResponse(): Response<T> {
    return suspendCoroutine { continuation ->
        enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                if (response.isSuccessful) {
                    continuation.resume(response)
                } else {
                    continuation.resumeWithException(HttpRequestException(response.code()))
                }
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                when (t) {
                    is SocketTimeoutException -> {
                        @Suppress("TooGenericExceptionThrown")
                        continuation.resumeWithException(HttpRequestException(TIMEOUT_GATEWAY))
                    }
                    is UnknownHostException -> {
                        @Suppress("TooGenericExceptionThrown")
                        continuation.resumeWithException(HttpRequestException(HOST_NOT_FOUND))
                    }
                    else -> {
                        @Suppress("TooGenericExceptionThrown")
                        continuation.resumeWithException(t)
                    }
                }
            }
        })
    }
}
