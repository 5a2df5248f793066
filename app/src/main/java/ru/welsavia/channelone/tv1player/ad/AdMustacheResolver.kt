/*
 * Fills placeholder keys in ad request URLs with session, advertising and current-program values,
 * then deletes any placeholders that are left. Each call to either public method builds a fresh
 * value map from the shared Mustache values and the EPG provider's current program. It then
 * replaces the known keys case-insensitively and ends by stripping unknown placeholders, so no
 * value map is kept between calls.
 */
package ru.welsavia.channelone.tv1player.ad

import android.net.Uri
import ru.welsavia.channelone.tv1player.epg.EpgProvider
import ru.welsavia.channelone.tv1player.url.Mustache
import ru.welsavia.channelone.tv1player.url.Mustache.ADFOX_EID3
import ru.welsavia.channelone.tv1player.url.Mustache.ADV_ID
import ru.welsavia.channelone.tv1player.url.Mustache.CONTRACTOR_CATEGORY_ID
import ru.welsavia.channelone.tv1player.url.Mustache.CONTRACTOR_EPISODE_ID
import ru.welsavia.channelone.tv1player.url.Mustache.CONTRACTOR_PROJECT_ID
import ru.welsavia.channelone.tv1player.url.Mustache.CONTRACTOR_SEASON_ID
import ru.welsavia.channelone.tv1player.url.Mustache.INSTANT_RAND_U32INT
import ru.welsavia.channelone.tv1player.url.Mustache.LPD_ID
import ru.welsavia.channelone.tv1player.url.Mustache.SESSION_ID
import ru.welsavia.channelone.tv1player.url.Mustache.UNKNOWN_MUSTACHE

internal class AdMustacheResolver(
    private val epgProvider: EpgProvider
) {

    /**
     * Locks on this resolver, so this method and prepareParamsList never run at the same time.
     * Values are percent-encoded here because they go straight into a URL.
     */
    @Synchronized
    fun prepareUrl(url: String, randomUInt: String): String {
        var resultUrl = url

        initAdMustaches(randomUInt).forEach { (mustache, value) ->
            resultUrl = resultUrl.replace(mustache.mustacheKey, Uri.encode(value), true)
        }

        return initUnknownOrNoDataMustaches(resultUrl)
    }

    @Synchronized
    fun prepareParamsList(params: HashMap<String, String>, randomUInt: String): HashMap<String, String> {
        // Changes the caller's map in place and returns that same instance, with values inserted
        // unencoded. Only existing keys are reassigned, so the map's structure does not change
        // while it is being iterated.
        initAdMustaches(randomUInt).forEach { (mustache, value) ->
            params.forEach { (paramName, url) ->
                params[paramName] = url.replace(mustache.mustacheKey, value, true)
            }
        }

        params.forEach { (paramName, url) ->
            params[paramName] = initUnknownOrNoDataMustaches(url)
        }

        return params
    }

    private fun initAdMustaches(randomUInt: String): Map<Mustache, String> {
        val eid3 = Mustache.eid3
        val advId = Mustache.advId ?: ""
        val lpdid = Mustache.lpdid ?: ""
        val sessionId = Mustache.sessionId
        val currentProgram = epgProvider.currentProgram
        val programIdContractor = currentProgram.programIdContractor
        val seasonIdContractor = currentProgram.seasonIdContractor
        // Category IDs 12 and 34 become "12:34", which Uri.encode in prepareUrl turns into
        // "12%3A34". An empty category list gives an empty string.
        val categoriesIdContractor = currentProgram.categories.map { it.categoryIdInContractorEpg }.joinToString(":")
        val episodesIdContractor = currentProgram.episodes.map { it.num }.joinToString(":")

        return mapOf(
            ADFOX_EID3 to eid3,
            CONTRACTOR_PROJECT_ID to programIdContractor,
            CONTRACTOR_SEASON_ID to seasonIdContractor,
            CONTRACTOR_CATEGORY_ID to categoriesIdContractor,
            CONTRACTOR_EPISODE_ID to episodesIdContractor,
            ADV_ID to advId,
            ADV_ID to advId,
            INSTANT_RAND_U32INT to randomUInt,
            ADV_ID to advId,
            LPD_ID to lpdid,
            SESSION_ID to sessionId
        )
    }

    private fun initUnknownOrNoDataMustaches(url: String): String {
        // The placeholder key is compiled as a regular expression, and every match still left
        // after substitution is removed.
        return Regex(UNKNOWN_MUSTACHE.mustacheKey).replace(url, "")
    }
}
