package ru.valvoro.models

/**
 *
 * [preRoll] - preloadable for preroll
 * [pauseRoll] - preloadable for pauseroll
 * [postRoll] - preloadable for postroll
 * [prePauseRoll] - preloadable for prepauseroll
 * [midRoll] - value and preloadable for midroll
 */
internal class DomainAdModel(
    val preRoll: BasicRollDescription,
    val pauseRoll: BasicRollDescription,
    val postRoll: BasicRollDescription,
    val prePauseRoll: BasicRollDescription,
    val midRoll: PointedRollDescription,
    val contentRoll: PointedRollDescription,
) {
    /**
     * Embedded descriptions format and indent themselves. trimMargin strips only the label lines'
     * margins, since embedded lines after the first lack the marker.
     */
    override fun toString(): String {
        return """
            |DomainAdModel:
            |preRoll:
            |$preRoll
            |pauseRoll:
            |$pauseRoll
            |postRoll:
            |$postRoll
            |prePauseRoll:
            |$prePauseRoll
            |midRoll:
            |$midRoll
            |contentRoll:
            |$contentRoll
        """
            .trimMargin()
    }
}
