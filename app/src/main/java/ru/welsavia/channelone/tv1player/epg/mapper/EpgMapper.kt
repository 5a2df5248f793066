/*
 * Turns a parsed EPG response, whose fields may all be null, into model objects whose fields are
 * all non-null. The only public entry is map, which hands each programme to mapProgram; that
 * builds a Period and passes each category and episode to mapCategory and mapEpisode. Missing
 * values become empty strings, empty lists, true for adverts, or the types' empty factory values.
 * No state is kept between calls.
 */
package ru.welsavia.channelone.tv1player.epg.mapper

import kotlin.jvm.JvmStatic
import ru.welsavia.channelone.tv1player.epg.model.Category
import ru.welsavia.channelone.tv1player.epg.model.CategoryResponse
import ru.welsavia.channelone.tv1player.epg.model.Epg
import ru.welsavia.channelone.tv1player.epg.model.EpgResponse
import ru.welsavia.channelone.tv1player.epg.model.Episode
import ru.welsavia.channelone.tv1player.epg.model.EpisodeResponse
import ru.welsavia.channelone.tv1player.epg.model.Period
import ru.welsavia.channelone.tv1player.epg.model.Program
import ru.welsavia.channelone.tv1player.epg.model.Programme

object EpgMapper {

    @JvmStatic
    fun map(epgResponse: EpgResponse, timestamp: Long): Epg {
        val programmes = epgResponse.programmes
        // If programmes is null, the timestamp and the response id are dropped and emptyEpg is
        // returned. An empty list instead gives Epg(timestamp, emptyList()).
        return if (programmes != null) {
            // Each program gets the response's id, not its own programme id, which is passed on
            // separately.
            val programs = programmes.map { mapProgram(it, epgResponse.id) }
            Epg(timestamp, programs)
        } else {
            Epg.emptyEpg()
        }
    }

    private fun mapProgram(programme: Programme?, id: Int?): Program {
        val start = programme?.beginTs
        val end = programme?.endTs
        // Both times are needed. For example, beginTs 1000 with endTs null gives Period(0, 0)
        // instead of a half-filled period.
        val period = if (start != null && end != null) {
            Period(start.toLong(), end.toLong())
        } else {
            Period.emptyPeriod()
        }
        // A null programme still yields a Program, filled only with the response id, an empty
        // period and adverts allowed.
        return Program(
            id?.toString() ?: "",
            period,
            programme?.projectId?.toString() ?: "",
            programme?.id?.toString() ?: "",
            programme?.projectIdInContractorEpg ?: "",
            programme?.seasonId?.toString() ?: "",
            programme?.seasonIdInContractorEpg ?: "",
            programme?.categories?.map { mapCategory(it) } ?: emptyList(),
            programme?.episodes?.map { mapEpisode(it) } ?: emptyList(),
            programme?.isAdvertsAllowed ?: true
        )
    }

    /**
     * A null element becomes an empty category instead of being skipped, so the list keeps the
     * response's length.
     */
    private fun mapCategory(category: CategoryResponse?): Category {
        return if (category == null) {
            Category.emptyCategory()
        } else {
            Category(
                category.categoryIdInContractorEpg ?: "",
                category.id?.toString() ?: "",
                category.title ?: ""
            )
        }

    }

    /**
     * As with categories, a null element maps to emptyEpisode, so the episode count is kept.
     */
    private fun mapEpisode(episode: EpisodeResponse?): Episode {
        return if (episode == null) {
            Episode.emptyEpisode()
        } else {
            Episode(
                episode.id?.toString() ?: "",
                episode.num ?: "",
            )
        }
    }
}
