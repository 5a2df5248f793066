/*
 * A sealed set of three quality tiers, each holding a frame height, width and bitrate. Equality
 * and text output use only those three numbers. The concrete subclass picks the Russian label, and
 * the bitrate can be shown rounded up to kilobits.
 */
package ru.welsavia.channelone.tv1player.entities

import java.io.Serializable

/**
 * Model of quality object
 */
sealed class Quality (val height: Int, val width: Int, val bitrate: Int) : Serializable {

    companion object {
        /**
         * 1228800 is 1200 × 1024, so getBitrateInKbs turns it into 1200; the low constant gives
         * 600 the same way.
         */
        const val HIGH_QUALITY_BITRATE = 1228800
        const val LOW_QUALITY_BITRATE = 614400
    }

    class High(height: Int, width: Int, bitrate: Int) : Quality(height, width, bitrate)
    class Middle(height: Int, width: Int, bitrate: Int) : Quality(height, width, bitrate)
    class Low(height: Int, width: Int, bitrate: Int) : Quality(height, width, bitrate)


    override fun equals(otherObject: Any?): Boolean {
        // Проверка ссылок
        if (otherObject === this) return true
        // Проверка типа
        if (otherObject !is Quality) return false

        val other: Quality = otherObject
        /**
         * The subclass is not compared, so a High and a Low with the same three numbers are equal.
         */
        return (height == other.height
                && width == other.width
                && bitrate == other.bitrate)
    }

    override fun toString(): String {
        return "Quality{" +
                ", height='" + height + '\''.toString() +
                ", width='" + width + '\''.toString() +
                ", bitrate='" + bitrate + '\''.toString() +
                '}'.toString()
    }

    /**
     * Get bitrate rounded for title of show
     */
    fun getBitrateInKbs(): Long {
        // Division is done in double and rounded up: 1228800 gives exactly 1200, while 1000 gives
        // 0.977, which becomes 1.
        return Math.ceil(bitrate / 1024.toDouble()).toLong()
    }

    /**
     * Get description by quality
     */
    fun getQualityDescription(): String {
        // No else branch is needed because the class is sealed, so a new subclass will not compile
        // until it gets a label here.
        return when(this) {
            is High -> "высокое"
            is Middle -> "среднее"
            is Low -> "низкое"
        }

    }
}
