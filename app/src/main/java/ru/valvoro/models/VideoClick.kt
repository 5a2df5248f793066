/*
 * Turns an XML click node into a click whose type comes from the node name and whose URI comes
 * from the node's trimmed text.
 */
package ru.valvoro.models

import android.net.Uri
import org.w3c.dom.Node
import ru.valvoro.extensions.text

class VideoClick(
    val type: ClickType,
    val clickUrl: Uri?
) {

    /**
     * The names are lowercase so they match node names with "Click" removed and lowercased; any
     * other name makes valueOf throw IllegalArgumentException.
     */
    enum class ClickType {
        through,
        tracking,
        custom
    }

    companion object {
        fun createFromXml(node: Node): VideoClick {
            val uri = Uri.parse(node.text()?.trim())
            // "ClickThrough" -> "through", "ClickTracking" -> "tracking", "CustomClick" -> "custom"
            val type = ClickType.valueOf(node.nodeName.replace("Click", "").lowercase())
            return VideoClick(type = type, clickUrl = uri)
        }
    }
}
