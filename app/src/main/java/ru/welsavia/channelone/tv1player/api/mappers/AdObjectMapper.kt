/*
 * Turns a parsed ad entry into an AdObject, or null when the engine string is unknown or its
 * required field is missing.
 */
package ru.welsavia.channelone.tv1player.api.mappers

import ru.welsavia.channelone.tv1player.api.entries.AdObjectEntry
import ru.welsavia.channelone.tv1player.api.model.AdObject

fun AdObjectEntry.toAdObject(): AdObject? {
    return when (adsEngine) {
        AdObjectEntry.MODERN_ENGINE_TYPE -> {
            // For example, engine "modern" with a null adsServerUrl yields null.
            if (adsServerUrl != null) {
                AdObject.Modern(adsServerUrl)
            } else {
                null
            }
        }
        AdObjectEntry.YANDEX_ADS_SDK_ENGINE_TYPE -> {
            // Only the page ID is required here: the category may stay null, and missing params
            // become an empty map.
            if (yandexAdsNetworkPageId != null) {
                AdObject.YandexInstream(
                    yandexAdsNetworkPageId,
                    yandexAdsNetworkCategory,
                    yandexAdsNetworkParams ?: HashMap()
                )
            } else {
                null
            }
        }
        else -> null
    }
}
