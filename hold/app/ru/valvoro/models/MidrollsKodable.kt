/*
 * Decodes a JSON object of midroll settings into Midrolls by iterating its keys with the kodable
 * reader. Each recognised value is kept in a local nullable variable and all are passed to the
 * constructor at the end, so any key absent from the JSON leaves that field null instead of the
 * constructor's 0.0 or 0 defaults.
 */
package ru.valvoro.models

import pro.horovodovodo4ka.kodable.core.IKodable
import pro.horovodovodo4ka.kodable.core.readValueOrNull
import pro.horovodovodo4ka.kodable.core.defaults.DoubleKodable
import pro.horovodovodo4ka.kodable.core.defaults.IntKodable
import pro.horovodovodo4ka.kodable.core.json.JsonReader

object MidrollsKodable : IKodable<Midrolls> {
    override fun readValue(reader: JsonReader): Midrolls {

        var startTime: Double? = null
        var maxMidrolls: Int? = null
        var freqTime: Double? = null
        var freqPoints: Double? = null
        var skipAdv: Double? = null
        var points : List<Double>? = null

        // Keys not listed are skipped with skipValue, which consumes their value and keeps the
        // reader positioned on the next key.
        reader.iterateObject {
            when (it) {
                "start_time" -> startTime =  DoubleKodable.readValueOrNull(reader)
                "max_midrolls" -> maxMidrolls =  IntKodable.readValueOrNull(reader)
                "freq_time" -> freqTime =  DoubleKodable.readValueOrNull(reader)
                "freq_points" -> freqPoints = DoubleKodable.readValueOrNull(reader)
                "skip_adv" -> skipAdv =   DoubleKodable.readValueOrNull(reader)
                "points" -> points =   DoubleKodable.list.readValueOrNull(reader)
                else -> reader.skipValue()
            }
        }
        return Midrolls(
            startTime = startTime,
            maxMidrolls = maxMidrolls,
            freqTime = freqTime,
            freqPoints = freqPoints,
            skipAdv = skipAdv,
            points = points
        )
    }
}
