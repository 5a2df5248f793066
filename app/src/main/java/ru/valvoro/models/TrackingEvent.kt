package ru.valvoro.models

import org.w3c.dom.Node
import ru.valvoro.extensions.atXPath
import ru.valvoro.extensions.text

/**
 * Tracking event model
 */
class TrackingEvent(
    var type: TrackingEvent.EventType?,
    var trackUrl: String?
) {
    /**
     * Event type
     */
    //TODO доработать ивенты
    enum class EventType {
        /**
         * Names must match incoming event strings exactly, case included; any other string gives a
         * null type.
         */
        creativeView,
        start,
        first,
        firstQuartile,
        midpoint,
        thirdQuartile,
        complete,
        mute,
        unmute,
        pause,
        rewind,
        resume,
        fullscreen,
        expand,
        collapse,
        acceptInvitation,
        acceptInvitationLinear,
        close,
        skip,
        progress,
        closeLinear,
        exitFullscreen,
        clickTracking
    }

    companion object {
        fun createFromXml(node: Node): TrackingEvent {
            // Missing text gives an empty URL rather than null.
            val url = node.text()?.trim() ?: ""
            // An @event value not in EventType gives a null type, as does a missing attribute.
            val type: EventType? = node.atXPath("@event")?.text()?.let { name ->
                EventType.values().firstOrNull { it.name == name }
            }
            return TrackingEvent(
                type,
                url
            )
        }

        fun createFromSet(type: String?, trackUrl: String?): TrackingEvent {
            // A null type stays null, and so does an unknown name.
            val type: EventType? = type?.let { name -> EventType.values().firstOrNull { it.name == name } }
            return TrackingEvent(type, trackUrl)
        }
    }
}
