/*
 * Reads a SirenStream from a JSON object by collecting protocol and url while walking its keys and
 * skipping any other key. It then checks both with propertyAssert before building the object. The
 * kodable extension on the SirenStream class returns this reader.
 */
package ru.valvoro.models

import kotlin.reflect.KClass
import pro.horovodovodo4ka.kodable.core.IKodable
import pro.horovodovodo4ka.kodable.core.defaults.StringKodable
import pro.horovodovodo4ka.kodable.core.json.JsonReader
import pro.horovodovodo4ka.kodable.core.readValueOrNull
import pro.horovodovodo4ka.kodable.core.utils.propertyAssert

object SirenStreamKodable: IKodable<SirenStream> {
    override fun readValue(reader: JsonReader): SirenStream {
        var protocol: String? = null
        var url: String? = null
        // A repeated key overwrites the earlier value, so the last one wins.
        reader.iterateObject { key ->
            when (key) {
                "protocol" -> {
                    protocol = readValueOrNull(StringKodable, reader)
                }
                "url" -> {
                    url = readValueOrNull(StringKodable, reader)
                }
                else -> reader.skipValue()
            }
        }
        propertyAssert(protocol, "protocol", "ru.valvoro.models.SirenStream")
        propertyAssert(url, "url", "ru.valvoro.models.SirenStream")
        // The !! throws if either value is still null.
        return SirenStream(protocol!!, url!!)
    }
}
@JvmName("SirenStreamKodable_kodable")
fun KClass<SirenStream>.kodable(): IKodable<SirenStream> = SirenStreamKodable
