/*
 * Describes an ad source as one of two closed variants, so a `when` over them can be exhaustive
 * without an else branch.
 */
package ru.welsavia.channelone.tv1player.api.model

import java.util.HashMap

sealed class AdObject {
    data class Modern(
        val adServerUrl: String
    ) : AdObject()

    data class YandexInstream(
        val yandexAdsNetworkPageId: String,
        val yandexAdsNetworkCategory: String?,
        val yandexAdsNetworkParams: HashMap<String, String>
    ) : AdObject()
}
