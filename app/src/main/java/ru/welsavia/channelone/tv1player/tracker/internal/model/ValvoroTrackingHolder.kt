/*
 * Carries one tracking event: its name, URL, cookie flag and optional user agent.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

data class ValvoroTrackingHolder(
    val eventName: String,
    val trackingUrl: String,
    val trackingSendCookie: Boolean = false,
    val userAgent: String? = null
)
