/*
 * Holds a roll's URL list and an optional promo URL. toString trims the margins and indents the
 * text twice, so it nests inside larger dumps.
 */
package ru.valvoro.models

internal class BasicRoll(
    val urls: List<String> = emptyList(),
    val promoUrl: String? = null
) {
    override fun toString(): String {
        return """
            |BasicRoll:
            |   urls : size = ${urls.size}, $urls 
            |   promoUrl: $promoUrl
            """
            .trimMargin()
            .prependIndent()
            .prependIndent()
    }
}
