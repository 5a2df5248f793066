/*
 * Lists the VPAID view modes, each carrying its lowercase string value.
 */
package ru.valvoro.models

enum class VPaidViewMode(val value: String) {
    NORMAL("normal"),
    THUMBNAIL("thumbnail"),
    FULLSCREEN("fullscreen");
}
