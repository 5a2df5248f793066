package ru.valvoro.models

/**
 * Модель обьекта предзагрузки и данных рекламных роликов
 *
 * @param rollData См. [BasicRoll]
 * @param limit Максимум
 */
internal class BasicRollDescription(
    val rollData: BasicRoll = BasicRoll(),
    val limit: Int = Int.MAX_VALUE,
) {
    /**
     * Embedded BasicRoll lines carry no margin marker, so trimMargin leaves their indentation
     * intact.
     */
    override fun toString(): String {
        return """
            |limit: $limit
            |rollData: 
            |$rollData
            """
            .trimMargin()
            .prependIndent()
    }
}
