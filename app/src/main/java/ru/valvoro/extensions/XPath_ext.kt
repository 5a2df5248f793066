/*
 * Runs XPath queries on DOM nodes through one shared XPath instance, and reads a node as text, a
 * boolean or a number.
 */
package ru.valvoro.extensions

import org.w3c.dom.Node
import javax.xml.xpath.XPath
import javax.xml.xpath.XPathConstants
import javax.xml.xpath.XPathFactory
import org.w3c.dom.NodeList

val xPath: XPath = XPathFactory.newInstance().newXPath()

inline infix fun Node.atXPath(xpath: String): Node? {
    return xpath(xpath).firstOrNull()
}

inline fun Node.text(): String? {
    return textContent
}

fun Node.xpath(xpath: String): List<Node> {
    // A null node set becomes an empty list, so atXPath returns null when nothing matches.
    val nodes = xPath.evaluate(xpath, this, XPathConstants.NODESET) as NodeList?
    return nodes?.let { list -> (0 until list.length).map { list.item(it) } } ?: listOf()
}

val Node.bool: Boolean?
    get() {
        // Reads nodeValue, not textContent; any other value gives null.
        return when (nodeValue) {
            "1", "true", "yes" -> true
            "0", "false", "no" -> false
            else -> null
        }
    }

val Node.number: Double?
    get() = text()?.toDoubleOrNull()
