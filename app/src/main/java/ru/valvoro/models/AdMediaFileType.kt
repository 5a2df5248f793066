package ru.valvoro.models

/**
 * Kinds of VAST media files, each with the MIME types it is recognised by.
 */
enum class AdMediaFileType(val mimeTypes: Set<String>) {
    VIDEO(setOf("video/mp4", "video/webm", "video/3gpp", "video/x-matroska")),
    MRAID(setOf("text/html")),
    VPAID(setOf("application/javascript", "application/x-javascript", "text/javascript")),
    NOT_SUPPORTED(emptySet())
}
