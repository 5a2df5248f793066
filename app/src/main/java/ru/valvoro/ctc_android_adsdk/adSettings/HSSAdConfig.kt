package ru.valvoro.ctc_android_adsdk.adSettings

/**
 * Extra query parameters added to the ad server requests.
 */
interface HSSAdConfig {
    val customQueryParams: () -> Map<String, String>
}
