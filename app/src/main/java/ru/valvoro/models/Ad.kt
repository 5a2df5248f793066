package ru.valvoro.models

import org.w3c.dom.Node
import ru.valvoro.extensions.atXPath
import ru.valvoro.extensions.text
import ru.valvoro.extensions.xpath

/**
 * One Ad element of a VAST document: an InLine ad to play or a Wrapper that points to another
 * VAST document.
 */
sealed class Ad(
    val id: String?,
    val extensions: MutableList<Extension>,
    val impression: MutableList<String>,
    val errors: MutableList<String>,
    val creatives: List<Creative>
) {
    class InLine(
        id: String?,
        extensions: MutableList<Extension>,
        impression: MutableList<String>,
        errors: MutableList<String>,
        creatives: List<Creative>
    ) : Ad(id, extensions, impression, errors, creatives)

    class Wrapper(
        id: String?,
        extensions: MutableList<Extension>,
        impression: MutableList<String>,
        errors: MutableList<String>,
        creatives: List<Creative>,
        val referenceUri: String
    ) : Ad(id, extensions, impression, errors, creatives)

    /**
     * Takes over the wrapper's impressions, error URLs, extensions and, for every linear
     * creative, its tracking events and clicks, so they are reported with this ad.
     */
    operator fun plusAssign(wrapper: Wrapper) {
        impression.addAll(wrapper.impression)
        errors.addAll(wrapper.errors)
        extensions.addAll(wrapper.extensions)
        val wrapperLinears = wrapper.creatives.filterIsInstance<Creative.Linear>()
        creatives.filterIsInstance<Creative.Linear>().forEach { linear ->
            wrapperLinears.forEach { linear += it }
        }
    }

    override fun toString() = "${javaClass.simpleName}($id)"

    companion object {
        /**
         * Returns null when the Ad element holds neither an InLine nor a Wrapper.
         */
        fun createFromXml(node: Node): Ad? {
            val id = node.atXPath("@id")?.text()
            val body = node.atXPath("InLine") ?: node.atXPath("Wrapper") ?: return null
            val impression = body.xpath("Impression").mapNotNull { it.text()?.trim() }.toMutableList()
            val errors = body.xpath("Error").mapNotNull { it.text()?.trim() }.toMutableList()
            val creatives = body.xpath("Creatives/Creative").mapNotNull { Creative.createFromXml(it) }
            val extensions = body.xpath("Extensions/Extension").mapNotNull { Extension.createFromXml(it) }
                .toMutableList()
            return if (body.nodeName == "InLine") {
                InLine(id, extensions, impression, errors, creatives)
            } else {
                Wrapper(id, extensions, impression, errors, creatives,
                    body.atXPath("VASTAdTagURI")?.text()?.trim() ?: "")
            }
        }
    }
}
