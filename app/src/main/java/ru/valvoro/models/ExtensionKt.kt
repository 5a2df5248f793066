/*
 * Parses trimmed extension text into the Boolean flags and second counts that the Extension
 * subclasses hold.
 */
package ru.valvoro.models

internal fun String.toBool(): Boolean {
    // Only exact matches count, so "True" or "YES" give false.
    return if (this == "1" || this == "true" || this == "yes") {
        true
    } else {
        false
    }
}

/**
 * @return Число секунд в указанном интервале.
 * @example "00:01:02.210" -> 62.21 (1 мин 2.21 сек)
 */
internal fun String.timeInterval(): Double? {
    if (isBlank()) return null

    val msInSec = 1.0
    val msInMin = 60.0
    val msInHours = 3600.0
    val l = arrayOf(msInSec, msInMin, msInHours)

    var sum = 0.0

    // The parts are reversed so that index 0 meets the seconds factor: "1:30" gives 30 + 1 * 60 =
    // 90. More than three parts, or any part that does not parse, returns 0.0.
    val seconds = split(":").reversed()
    if (seconds.size > l.size) {
        return 0.0
    }

    seconds.forEachIndexed { i, s ->
        try {
            sum += s.toDouble() * l[i]
        } catch (e: Exception) {
            e.printStackTrace()
            return 0.0
        }
    }

    return sum
}
