/*
 * Holds one ad setup parsed by Gson from snake_case JSON keys. adsEngine decides which optional
 * fields the mapper requires.
 */
package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName

data class AdObjectEntry(
    @SerializedName("ads_engine")
    val adsEngine: String,
    @SerializedName("ads_server_url")
    val adsServerUrl: String?,
    @SerializedName("yandex_ads_network_page_id")
    val yandexAdsNetworkPageId: String?,
    @SerializedName("yandex_ads_network_category")
    val yandexAdsNetworkCategory: String?,
    @SerializedName("yandex_ads_network_params")
    val yandexAdsNetworkParams: HashMap<String, String>?
) {
    companion object {
        /**
         * An ads_engine value of this kind needs ads_server_url.
         */
        const val MODERN_ENGINE_TYPE = "modern"
        /**
         * An ads_engine value of this kind needs yandex_ads_network_page_id.
         */
        const val YANDEX_ADS_SDK_ENGINE_TYPE = "yandex_ads_sdk"
    }
}
