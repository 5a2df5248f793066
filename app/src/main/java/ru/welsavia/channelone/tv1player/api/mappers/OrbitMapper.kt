/*
 * Turns a nullable OrbitApiModel into an Orbit whose fields are never null: each missing string
 * becomes empty, and the timezone list is cleaned.
 */
package ru.welsavia.channelone.tv1player.api.mappers

import kotlin.jvm.JvmStatic
import ru.welsavia.channelone.tv1player.api.model.Orbit
import ru.welsavia.channelone.tv1player.api.model.OrbitApiModel

object OrbitMapper {
    @JvmStatic
    fun map(orbitApiModel: OrbitApiModel) =
        Orbit(
            streamsApiUrl = orbitApiModel.streamsApiUrl ?: "",
            timezones = mapTimezones(orbitApiModel.timezones),
            restrictionsApiUrl = orbitApiModel.restrictionsApiUrl ?: "",
            epgApiUrl = orbitApiModel.epgApiUrl ?: "",
            adInjectionsUrl = orbitApiModel.adInjectionsUrl ?: "",
            title = orbitApiModel.title ?: ""
        )

    /**
     * A null list gives an empty list, and null items are dropped, so ["UTC", null] becomes
     * ["UTC"].
     */
    private fun mapTimezones(timezones: List<String?>?): List<String> {
        return timezones?.filterNotNull() ?: ArrayList()
    }
}
