/*
 * Converts a restrictions API result into RestrictionData: each API model becomes a Restriction,
 * and the server time is converted from seconds to milliseconds. Null input never throws; it turns
 * into empty lists, -1 timestamps or placeholder restrictions instead.
 */
package ru.welsavia.channelone.tv1player.player.model.mapper

import ru.welsavia.channelone.tv1player.api.model.RestrictionApiModel
import ru.welsavia.channelone.tv1player.api.model.RestrictionsResult
import ru.welsavia.channelone.tv1player.player.model.Restriction
import ru.welsavia.channelone.tv1player.player.model.RestrictionData

internal object RestrictionDataMapper {

    private const val NOT_VALID_TIME_STAMP = -1L

    @JvmStatic
    fun mapApiResultToRestriction(restrictionApiResult: RestrictionsResult?): RestrictionData {
        // currentTs is multiplied by 1000 before toLong(), so 5 becomes 5000 ms; a null result
        // gives NOT_VALID_TIME_STAMP.
        return RestrictionData(
            mapRestrictions(restrictionApiResult),
            restrictionApiResult?.let { (it.currentTs * 1000).toLong() } ?: NOT_VALID_TIME_STAMP
        )
    }

    private fun mapRestrictions(restrictionApiResult: RestrictionsResult?): List<Restriction> {
        val restrictions = ArrayList<Restriction>()
        restrictionApiResult?.restrictionApiModels?.forEach { apiModel ->
            restrictions.add(mapRestriction(apiModel))
        }
        return restrictions
    }

    /**
     * A missing begin or end time becomes -1, the list fields drop nulls, and broadcastingAllowed
     * is true only when the API sent true.
     */
    private fun mapRestriction(restrictionApiModel: RestrictionApiModel?): Restriction {
        // A null model still adds an entry, the one built by createEmptyRestrictionList, so the
        // output list keeps the input's length.
        return if (restrictionApiModel == null) {
            Restriction.createEmptyRestrictionList()
        } else Restriction(
            beginTs = restrictionApiModel.beginTs?.let { (it * 1000).toLong() } ?: -1L,
            endTs = restrictionApiModel.endTs?.let { (it * 1000).toLong() } ?: -1L,
            allowedCountries = restrictionApiModel.allowedCountries.normalizeStringList(),
            allowedGeo = restrictionApiModel.allowedGeo.normalizeStringList(),
            forbiddenCountries = restrictionApiModel.forbiddenCountries.normalizeStringList(),
            forbiddenGeo = restrictionApiModel.forbiddenGeo.normalizeStringList(),
            broadcastingAllowed = restrictionApiModel.broadcastingAllowed == true,
        )
    }

    /**
     * Keeps the non-null entries in their original order; a null list yields an empty list.
     */
    private fun List<String?>?.normalizeStringList(): List<String> {
        val normalized = ArrayList<String>()
        this?.forEach {
            if (it != null) {
                normalized.add(it)
            }
        }
        return normalized
    }
}
