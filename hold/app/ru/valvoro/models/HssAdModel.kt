/*
 * Converts a parsed advertising model into a DomainAdModel. Each of the four plain rolls becomes a
 * single-roll description. Midroll and content roll are instead expanded into one entry per
 * matching advPoint, and all entries of one kind share that roll's URLs and promo.
 */
package ru.valvoro.models

class HssAdModel (
    var adFoxParams: AdfoxParams?,
    var midrolls: Midrolls?,
    var advertisement: Advertisement?,
    var points: String?,
    var advPoints: List<AdvPoint>?
){
    /**
     * A missing roll yields a description with an empty URL list rather than null. Midrolls are
     * capped by maxMidrolls and are unlimited when midrolls is missing. Content rolls are never
     * capped.
     */
    internal fun toDomainModel() : DomainAdModel {
        val rollDescriptionPreroll = createBasicRollDescription(advertisement?.preRoll)
        val rollDescriptionPauseroll = createBasicRollDescription(advertisement?.pauseRoll)
        val rollDescriptionPostroll = createBasicRollDescription(advertisement?.postRoll)
        val rollDescriptionPrePauseroll = createBasicRollDescription(advertisement?.prePauseRoll)
        // The limit only travels with the description; no entries are trimmed here, so the
        // consumer must apply it.
        val rollDescriptionMidroll = createPointedRollDescription(
            advertisement?.midRoll,
            RollType.midroll,
            midrolls?.maxMidrolls ?: Int.MAX_VALUE
        )
        val rollDescriptionContentroll = createPointedRollDescription(
            advertisement?.contentRoll, RollType.contentroll, Int.MAX_VALUE
        )

        return DomainAdModel(
            rollDescriptionPreroll,
            rollDescriptionPauseroll,
            rollDescriptionPostroll,
            rollDescriptionPrePauseroll,
            rollDescriptionMidroll,
            rollDescriptionContentroll
        )
    }

    private fun createBasicRollDescription(roll: Roll?): BasicRollDescription = BasicRollDescription(
        BasicRoll(roll?.urls ?: emptyList(), roll?.promo)
    )

    /**
     * For example, with three points of which two have type midroll, the list holds two entries.
     * If advPoints is null, the list is empty even when the roll has URLs. If the roll is missing
     * but matching points exist, entries are still built with empty URLs.
     */
    private fun createPointedRollDescription(roll: Roll?, rollType: RollType, limit: Int): PointedRollDescription =
        PointedRollDescription(
            list = (roll?.urls ?: emptyList()).let { urls ->
                advPoints?.filter { it.type == rollType }?.map {
                    // A point without placeholders gets an empty map rather than null.
                    PointedRoll(
                        urls,
                        roll?.promo,
                        it.point,
                        it.placeholders?.map ?: emptyMap()
                    )
                }
            } ?: emptyList(),
            limit = limit
        )


}
