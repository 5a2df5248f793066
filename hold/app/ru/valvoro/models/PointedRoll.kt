/*
 * Holds the ad urls for one midroll point and fills placeholder markers in them when the urls are
 * first requested.
 */
package ru.valvoro.models

class PointedRoll (
    private val urls: List<String> = emptyList(),
    val promoUrl: String? = null,
    val point: Double = 0.0,
    private val placeholders: Map<String, String> = emptyMap()
){
    // Substitutes $$$KEY$$$ markers in each url with the placeholder values
    val preparedUrls: List<String> by lazy {
        urls.map { url ->
            var prepared = url
            for ((key, value) in placeholders) {
                // Only the first occurrence of each marker is replaced, matched
                // case-insensitively, and the lazy list is built once on first access.
                prepared = prepared.replaceFirst("\$\$\$$key\$\$\$", value, true)
            }
            prepared
        }
    }

    /**
     * Each line is cut back to its | margin and then indented twice by four spaces, so it starts
     * with eight spaces.
     */
    override fun toString(): String {
        return """
            |PointedRoll:
            |   point: $point
            |   placeholders: $placeholders, 
            |   urls : size = ${urls.size}, $urls,
            |   promoUrl: $promoUrl
            """.trimMargin().prependIndent().prependIndent()
    }
}
