/*
 * Receives the chosen timezone first, then the live stream data source built for it.
 */
package ru.welsavia.channelone.tv1player.api

import ru.welsavia.channelone.tv1player.api.model.LiveStreamApiDataSource

interface StreamDataCallback {
    fun sendSelectedTimezone(timezone: String?)
    fun collectStreamDataSource(liveStreamApiDataSource: LiveStreamApiDataSource)
}
