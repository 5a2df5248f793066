/*
 * Reads an HssAdModel from a JSON object by walking its keys once and passing each known key to
 * the matching reader. Every field starts as null and stays null when its key is absent, so no key
 * is required. If a key repeats, the last value wins.
 */
package ru.valvoro.models

import pro.horovodovodo4ka.kodable.core.IKodable
import pro.horovodovodo4ka.kodable.core.json.JsonReader
import pro.horovodovodo4ka.kodable.core.defaults.StringKodable
import pro.horovodovodo4ka.kodable.core.readValueOrNull

object HssAdModelKodable : IKodable<HssAdModel> {
    override fun readValue(reader: JsonReader): HssAdModel {
        var adFoxParams: AdfoxParams? = null
        var midrolls: Midrolls? = null
        var advertisement: Advertisement? = null
        var points: String? = null
        var advPoints: List<AdvPoint>? = null

        reader.iterateObject { key ->
            when (key) {
                "adfox_params" -> adFoxParams = AdfoxParamsKodable.readValueOrNull(reader)
                "adv_points" -> advPoints = AdvPointKodable.list.readValueOrNull(reader)
                "advertisement" -> advertisement = AdvertisementKodable.readValueOrNull(reader)
                "midrolls" -> midrolls = MidrollsKodable.readValueOrNull(reader)
                "points" -> points = StringKodable.readValueOrNull(reader)
                else -> reader.skipValue()
            }
        }

        return HssAdModel(
            adFoxParams = adFoxParams,
            midrolls = midrolls,
            advertisement = advertisement,
            points = points,
            advPoints = advPoints
        )
    }
}
