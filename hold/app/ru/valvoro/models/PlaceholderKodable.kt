/*
 * Reads a flat JSON object into a Placeholder map; writing does nothing.
 */
package ru.valvoro.models

import pro.horovodovodo4ka.kodable.core.IKodable
import pro.horovodovodo4ka.kodable.core.json.JsonEntity
import pro.horovodovodo4ka.kodable.core.json.JsonReader
import pro.horovodovodo4ka.kodable.core.json.JsonWriter

object PlaceholderKodable : IKodable<Placeholder> {
    override fun readValue(reader: JsonReader): Placeholder {
        val map : MutableMap<String, String> = mutableMapOf()
        reader.iterateObject {
            // Only scalar values are kept: numbers are stored through toString and strings as they
            // are, while objects, arrays, booleans and nulls are skipped, so their keys never
            // appear in the map.
            when(nextType()) {
                JsonEntity.number -> map[it] = readNumber().toString()
                JsonEntity.string -> map[it] = readString()
                else -> skipValue()
            }
        }
        return Placeholder(map)
    }

    // Placeholders are only read, never written.
    override fun writeValue(writer: JsonWriter, instance: Placeholder) {
    }
}
