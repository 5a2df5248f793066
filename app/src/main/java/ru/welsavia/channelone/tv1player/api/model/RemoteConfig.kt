/*
 * Holds a player configuration that Gson fills from JSON keys named by each SerializedName,
 * keeping most raw values nullable because any key may be missing. Computed getters turn these raw
 * values into what callers use. Absent flags become false, absent URLs become empty strings or
 * lists, and some counters get fixed defaults. Most second-based settings are multiplied by
 * DateUtils.SECOND_IN_MILLIS into milliseconds, while string codes become VideoType or AdsSdkType
 * values and orbit models pass through OrbitMapper. Every getter recomputes on each read, so
 * nothing is cached.
 */
package ru.welsavia.channelone.tv1player.api.model

import android.text.format.DateUtils
import com.google.gson.annotations.SerializedName
import ru.welsavia.channelone.tv1player.api.entries.AdObjectsEntry
import ru.welsavia.channelone.tv1player.api.mappers.OrbitMapper
import ru.welsavia.channelone.tv1player.player.model.VideoType

/**
 * The suppression names a static-analysis rule by its id and has no effect at runtime.
 */
@Suppress("kotlin:S1172")
data class RemoteConfig(
    @SerializedName("timezone_api_url")
    val timeZoneApiUrl: String?,
    @SerializedName("api_version")
    val version: String?,
    @SerializedName("player_title")
    val title: String?,
    @SerializedName("streams_api_url")
    val apiUrl: String?,
    @SerializedName("streams_api_urls")
    val apiUrls: List<String>?,
    @SerializedName("ads_api_url")
    val apiAdUrl: String?,
    @SerializedName("ads_api_urls")
    val apiAdUrls: List<String>?,
    @SerializedName("hls_session_url")
    val hlsSessionUrl: String?,
    @SerializedName("hls_session_urls")
    val hlsSessionUrls: List<String>?,
    @SerializedName("streams_api_format")
    val apiFormat: ApiFormat?,
    @SerializedName("pauseroll_delay_sec")
    val pauseRollDelaySec: Int?,
    @SerializedName("drm_license_server_url")
    val apiSecureUrl: String?,
    @SerializedName("enable_ad_injections")
    private val _usingAdInjections: Boolean?,
    @SerializedName("ad_injections_url")
    val adInjectionScheduleUrl: String?,
    @SerializedName("ad_injections_urls")
    val adInjectionScheduleUrls: List<String>?,
    @SerializedName("orbits")
    private val _orbits: List<OrbitApiModel>?,
    @SerializedName("ad_injections_refresh_sec")
    private val _scheduleRefreshPeriodSec: Int?,
    @SerializedName("auto_playback_after_resume")
    private val _autoPlaybackAfterResume: Boolean?,
    @SerializedName("connect_timeout_sec")
    private val _connectTimeoutSec: Int?,
    @SerializedName("read_timeout_sec")
    private val _readTimeoutSec: Int?,
    @SerializedName("ad_send_cookies")
    private val _adSendCookies: Boolean?,
    @SerializedName("adfox_getid_url")
    val adfoxGetIdUrl: String?,
    @SerializedName("net_useragent")
    val userAgent: String?,
    @SerializedName("show_debug_info")
    private val _showDebugInfo: Boolean?,
    @SerializedName("tracking")
    val tracking: Tracking?,
    @SerializedName("src_order")
    private val _configSourceOrder: List<String>?,
    @SerializedName("one_url_play_tries")
    private val _oneUrlPlayTries: Int?,
    @SerializedName("restrictions_api_url")
    private val _restrictionsApiUrl: String?,
    @SerializedName("restrictions_api_urls")
    private val _restrictionsApiUrls: List<String>?,
    @SerializedName("restrictions_replacement_url")
    private val _restrictionsReplacementUrl: String?,
    @SerializedName("restrictions_period_sec")
    private val _restrictionsRefreshPeriodSec: Int?,
    @SerializedName("whoami_urls")
    val proxyTypeIpList: List<String>?,
    @SerializedName("min_buffer_sec")
    private val _minBufferSec: Int?,
    @SerializedName("max_buffer_sec")
    private val _maxBufferSec: Int?,
    @SerializedName("buffer_for_playback_sec")
    private val _maxBufferForPlayback: Int?,
    @SerializedName("buffer_for_playback_after_rebuffer_sec")
    private val _bufferForPlaybackAfterRebuffer: Int?,
    @SerializedName("ads_engine")
    private val _adsEngine: String?,
    @SerializedName("epg_api_url")
    private val _epgUrl: String?,
    @SerializedName("enable_tns_heartbeat_during_ads")
    private val _enableTnsHeartbeatDuringAds: Boolean?,
    @SerializedName("timezone")
    val defaultTimezone: String?,
    @SerializedName("midroll_on_start_timeout_sec")
    val _midRollOnStartTimeoutSec: Int?,
    @SerializedName("caf_sender")
    val cafSender: CafSender?,
    @SerializedName("ads_api_objects")
    val adObjectsEntry: AdObjectsEntry?
) {
    /**@suppress*/
    val pauseRollDelay: Int
        get() = pauseRollDelaySec?.times(DateUtils.SECOND_IN_MILLIS.toInt()) ?: 0

    // Unlike the neighbouring timing getters, this stays in seconds and falls back to 30 when the
    // key is absent.
    val midRollOnStartTimeoutSec: Int
        get() = _midRollOnStartTimeoutSec ?: 30

    // Converts seconds to milliseconds in Int arithmetic, so 15 becomes 15000, and an absent key
    // gives 0.
    val scheduleRefreshPeriod: Int
        get() = _scheduleRefreshPeriodSec?.times(DateUtils.SECOND_IN_MILLIS.toInt()) ?: 0

    // Same conversion as the other timing getters, so 10 seconds becomes 10000 ms and a missing
    // key yields 0.
    val readTimeout: Int
        get() = _readTimeoutSec?.times(DateUtils.SECOND_IN_MILLIS.toInt()) ?: 0

    // A missing connect_timeout_sec yields 0 rather than null, so callers receive a number in
    // every case.
    val connectTimeout: Int
        get() = _connectTimeoutSec?.times(DateUtils.SECOND_IN_MILLIS.toInt()) ?: 0

    // A missing or null show_debug_info reads as false, which is the same default every flag
    // getter here uses.
    val isShowDebugInfo: Boolean
        get() = _showDebugInfo ?: false

    val isAdSendCookies: Boolean
        get() = _adSendCookies ?: false

    val isAutoPlaybackAfterResume: Boolean
        get() = _autoPlaybackAfterResume ?: false

    // An absent enable_ad_injections counts as disabled even when an injection schedule URL is
    // present.
    val isUsingAdInjections: Boolean
        get() = _usingAdInjections ?: false

    /** @suppress */
    val maxTriesForOneUrl: Int
        get() = _oneUrlPlayTries ?: 1

    /**@suppress*/
    val srcOrder: List<VideoType>
        get() = sourceOrder

    // Absence is reported as an empty string, so callers test for emptiness rather than null.
    val restrictionsApiUrl: String
        get() = _restrictionsApiUrl ?: ""

    // A missing list becomes an empty list, never null.
    val restrictionsApiUrls: List<String>
        get() = _restrictionsApiUrls ?: emptyList()

    val restrictionsReplacementUrl: String
        get() = _restrictionsReplacementUrl ?: ""

    // Multiplies in Long, so 120 seconds becomes 120000 ms, and it falls back to 60000 ms (one
    // minute) when the key is absent.
    val restrictionsRefreshPeriod: Long
        get() = _restrictionsRefreshPeriodSec?.let { it.toLong() * DateUtils.SECOND_IN_MILLIS } ?: 60000

    // Despite the Sec suffix the result is in milliseconds, e.g. 30 becomes 30000, while null
    // stays null so the caller can keep its own default.
    val minBufferSec: Int?
        get() = _minBufferSec?.times(DateUtils.SECOND_IN_MILLIS.toInt())

    val maxBufferSec: Int?
        get() = _maxBufferSec?.times(DateUtils.SECOND_IN_MILLIS.toInt())

    // Backed by buffer_for_playback_sec, which is stored in _maxBufferForPlayback.
    val bufferForPlayback: Int?
        get() = _maxBufferForPlayback?.times(DateUtils.SECOND_IN_MILLIS.toInt())

    val bufferForPlaybackAfterRebuffer: Int?
        get() = _bufferForPlaybackAfterRebuffer?.times(DateUtils.SECOND_IN_MILLIS.toInt())

    /** @suppress */
    val adsEngine: AdsSdkType
        get() = adsType

    // False when enable_tns_heartbeat_during_ads is missing.
    val isEnableTnsHeartbeatDuringAds: Boolean
        get() = _enableTnsHeartbeatDuringAds ?: false

    // Empty string when epg_api_url is absent.
    val epgUrl: String
        get() = _epgUrl ?: ""

    // True only for versions beginning "1.", so "1.5" passes while "10.0" and a null version do
    // not.
    fun isActual() = version?.startsWith("1.") ?: false

    private val sourceOrder: List<VideoType>
        get() {
            // An empty list is treated like a missing one and yields the default order.
            // Unrecognised entries become UNKNOWN instead of being dropped, so the result keeps
            // the input's length and may hold repeats.
            return _configSourceOrder
                ?.takeIf(List<String?>::isNotEmpty)
                ?.map { order ->
                    val videoType = when {
                        // Matching ignores case, so "hls" or "Hls" map to HLS.
                        order.equals(VideoType.MPDP.name, ignoreCase = true) -> VideoType.MPDP
                        order.equals(VideoType.MPD.name, ignoreCase = true) -> VideoType.MPD
                        order.equals(VideoType.HLS.name, ignoreCase = true) -> VideoType.HLS
                        else -> VideoType.UNKNOWN
                    }
                    videoType
                } ?: defaultSourceOrder
        }

    // Builds a new list on every access.
    private val defaultSourceOrder: List<VideoType>
        get() = listOf(VideoType.MPDP, VideoType.MPD, VideoType.HLS)

    // Only the exact lowercase "modern" selects the modern engine, while null, "Modern" or any
    // other value falls back to legacy.
    private val adsType: AdsSdkType
        get() = when (_adsEngine) {
            "modern" -> AdsSdkType.ADS_MODERN
            else -> AdsSdkType.ADS_LEGACY
        }

    // Null elements, which Gson can produce from JSON nulls, are removed before mapping. A missing
    // key yields an empty list.
    val orbits: List<Orbit>
        get() = _orbits?.filterNotNull()?.map { orbit -> OrbitMapper.map(orbit) } ?: ArrayList()
}
