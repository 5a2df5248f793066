package ru.welsavia.channelone.tv1player.player.model

/**
 * Geo information data class.
 */
data class GeoInfo(
    val geo: String,
    val country: String
) {

    companion object {

        /**
         * An empty GeoInfo puts this marker in both fields, and restriction checks compare it like
         * any country value.
         */
        const val NO_DATA = "no_data"

        /**
         * Create empty GeoInfo object.
         *
         * @return new empty GeoInfo object
         */
        fun createEmptyGeoInfo(): GeoInfo = GeoInfo(NO_DATA, NO_DATA)
    }
}
