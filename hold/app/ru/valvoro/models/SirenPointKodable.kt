/*
 * Reads a SirenPoint from a JSON object by walking its keys once, keeping only point and
 * placeholders and skipping every other key; the kodable extension on the SirenPoint class returns
 * this reader.
 */
package ru.valvoro.models

import kotlin.reflect.KClass
import pro.horovodovodo4ka.kodable.core.IKodable
import pro.horovodovodo4ka.kodable.core.defaults.DoubleKodable
import pro.horovodovodo4ka.kodable.core.json.JsonReader
import pro.horovodovodo4ka.kodable.core.readValueOrNull

object SirenPointKodable: IKodable<SirenPoint> {
    override fun readValue(reader: JsonReader): SirenPoint {
        var point: Double? = null
        var placeholders: Placeholder? = null
        reader.iterateObject {
            key ->
            when (key) {
                "point" -> {
                    point = readValueOrNull(DoubleKodable, reader)
                }
                "placeholders" -> {
                    placeholders = readValueOrNull(PlaceholderKodable, reader)
                }
                else -> reader.skipValue()
            }
        }
        // A missing key leaves its field null, and a repeated key keeps its last value.
        return SirenPoint(point, placeholders)
    }
}

@JvmName("SirenPointKodable_kodable")
fun KClass<SirenPoint>.kodable(): IKodable<SirenPoint> = SirenPointKodable
