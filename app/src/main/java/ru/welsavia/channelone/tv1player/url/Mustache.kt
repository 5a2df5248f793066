/*
 * Defines the placeholder tokens that tracking URL templates may contain and, in the companion
 * object, the device, build, time and random values used to fill them. Each constant's mustacheKey
 * is the literal text searched for, except UNKNOWN_MUSTACHE, whose key is a regular expression
 * matching any remaining placeholder. Companion values are custom getters, so each read recomputes
 * them; sId, randomU32Int and sessionId differ on every access.
 */
package ru.welsavia.channelone.tv1player.url

import android.net.Uri
import android.os.Build
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.UUID
import ru.welsavia.channelone.tv1player.BuildConfig
import ru.welsavia.channelone.tv1player.ValvoroSDK
import ru.welsavia.channelone.tv1player.providers.AdFoxProvider
import ru.welsavia.channelone.tv1player.tracker.TrackerSettings
import ru.welsavia.channelone.tv1player.util.AdvertisingIdHelper
import ru.welsavia.channelone.tv1player.util.DeviceChecker
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.welsavia.channelone.tv1player.util.MacAddressHelper

enum class Mustache(val mustacheKey: String) {
    USER_OS_NAME("{{USER_OS_NAME}}"),
    CDN("{{CDN}}"),
    AD_SYSTEM("{{AD_SYSTEM}}"),
    SRC_URL("{{SRC_URL}}"),
    PROJECT_ID("{{PROJECT_ID}}"),
    CLIENT_AD_SEC("{{CLIENT_AD_SEC}}"),
    EVENT_NAME("{{EVENT_NAME}}"), // определяют запрашиваемое событие
    AD_WRAPPED("{{AD_WRAPPED}}"),
    SID("{{SID}}"), // ИД сеанса воспроизведения
    CONTENT_SEC("{{CONTENT_SEC}}"),
    BLOCK_POS("{{BLOCK_POS}}"),
    DEVICE_MODEL("{{DEVICE_MODEL}}"),
    AD_CLICK("{{AD_CLICK}}"),
    UID("{{UID}}"),
    USER_OS_VER_MAJOR("{{USER_OS_VER_MAJOR}}"),
    USER_OS_VER_MINOR("{{USER_OS_VER_MINOR}}"),
    DEVICE_VENDOR("{{DEVICE_VENDOR}}"),
    AD_TITLE("{{AD_TITLE}}"),
    SEASON_ID("{{SEASON_ID}}"),
    PROGRAMME_ID("{{PROGRAMME_ID}}"),
    VAST_URL("{{VAST_URL}}"),
    VAST_URL2("{{VAST_URL2}}"),
    CREATIVE_ID("{{CREATIVE_ID}}"),
    ERROR_ID("{{ERROR_ID}}"),
    ERROR_TITLE("{{ERROR_TITLE}}"),
    BUFFERING_SEC("{{BUFFERING_SEC}}"), // время буферизаций
    INIT_SEC("{{INIT_SEC}}"),
    BITRATE("{{BITRATE}}"),
    AD_FINAL("{{AD_FINAL}}"),
    PAUSE_SEC("{{PAUSE_SEC}}"),
    DRM("{{DRM}}"),
    AD_COUNT("{{AD_COUNT}}"),
    BUFFERING_COUNT("{{BUFFERING_COUNT}}"),
    TNS_DEVICE_TYPE("{{TNS_DEVICE_TYPE}}"), // по идее 3
    DEVICE_TYPE("{{DEVICE_TYPE}}"), // mobile или TV
    EVENT_TS("{{EVENT_TS}}"),
    CLIENT_AD_BLOCK_SKIP("{{CLIENT_AD_BLOCK_SKIP}}"),
    SRC_TYPE("{{SRC_TYPE}}"),
    SDK_VERSION("{{SDK_VERSION}}"),
    AD_POSITION("{{AD_POSITION}}"),
    APPLICATION_NAME("{{APPLICATION_NAME}}"),
    EVENT_TYPE("{{EVENT_TYPE}}"), // Стоит 1
    CLIENT_TIME_ZONE_OFFSET("{{CLIENT_TIME_ZONE_OFFSET}}"), // UTC в сек
    STREAM_TS("{{STREAM_TS}}"), // timestamp текущего времени
    AD_REQUEST_COUNT("{{AD_REQUEST_COUNT}}"),
    /**
     * Shares its placeholder text with APPLICATION_NAME, so both constants target
     * {{APPLICATION_NAME}} in a template.
     */
    APPLICATION_ID("{{APPLICATION_NAME}}"),
    STREAM_FORMAT("{{STREAM_FORMAT}}"),
    STREAM_PATH("{{STREAM_PATH}}"),
    /**
     * The placeholder text differs from the constant name, so templates must say {{AD_VID}}. The
     * same holds for LPD_ID, whose text is {{AF_LPDID}}.
     */
    ADV_ID("{{AD_VID}}"),
    WAS_BLACKOUTED("{{WAS_BLACKOUTED}}"), // определяют была ли трансляция заблокирована
    INSTANT_RAND_U32INT("{{INSTANT_RAND_U32INT}}"),
    ADFOX_EID3("{{ADFOX_EID3}}"),
    BLACKOUT_SEC("{{BLACKOUT_SEC}}"),
    PREPARING_SEC("{{PREPARING_SEC}}"), // время полготовки
    ERROR_ADV("{{ERROR_ADV}}"),
    EPG_ID("{{EPG_ID}}"), // ид программы
    API_URL("{{API_URL}}"),
    ERROR_CODE("{{ERROR_CODE}}"),
    PIP("{{PIP}}"),
    LPD_ID("{{AF_LPDID}}"),
    SESSION_ID("{{SESSION_ID}}"),
    CONTRACTOR_PROJECT_ID("{{CONTRACTOR_PROJECT_ID}}"),
    CONTRACTOR_SEASON_ID("{{CONTRACTOR_SEASON_ID}}"),
    CONTRACTOR_CATEGORY_ID("{{CONTRACTOR_CATEGORY_ID}}"),
    CONTRACTOR_EPISODE_ID("{{CONTRACTOR_EPISODE_ID}}"),
    /**
     * The lazy .*? stops at the first closing braces, so "{{A}}x{{B}}" gives two matches rather
     * than one. The dot does not cross line breaks.
     */
    UNKNOWN_MUSTACHE("\\{\\{.*?\\}\\}");

    companion object {
        const val IS_PICTURE_IN_PICTURE = "1"
        const val IS_NOT_PICTURE_IN_PICTURE = "0"
        const val NO_DATA = ""
        const val OS_NAME = "Android"
        private const val EVENT_TYPE_LIVE = "1"
        private const val TNS_DEVICE_TYPE_ANDROID = "3"
        private const val DEVICE_TYPE_MOBILE = "mobile"
        private const val DEVICE_TYPE_TV = "TV"
        private const val DEVICE_TYPE_TABLET = "tablet"

        val sdkVersion: String
            get() = Uri.encode(BuildConfig.VERSION_NAME)

        /**
         * For "13.1.2" the major part is "13" and the minor part "1.2". A release with no dot,
         * such as "14", gives major "14" and minor "0.0".
         */
        val osVersionMajor: String
            get() = Uri.encode(Build.VERSION.RELEASE?.substringBefore(".")).orEmpty()

        val osVersionMinor: String
            get() = Uri.encode(Build.VERSION.RELEASE?.substringAfter(".", missingDelimiterValue = "0.0")).orEmpty()

        val deviceVendor: String
            get() = Build.MANUFACTURER.orEmpty()

        val deviceModel: String
            get() = Build.MODEL.orEmpty()

        /**
         * The raw offset excludes daylight saving; UTC+3 gives 10800000 / 1000 = "10800".
         */
        val timeZoneOffset: String
            get() = (TimeZone.getDefault().rawOffset / 1000).toString()

        val userId: String
            get() = TrackerSettings.getUserId().orEmpty()

        val sId: String
            get() = UUID.randomUUID().toString()

        /**
         * Whole seconds since the epoch, as a decimal string.
         */
        val currentUserTime: String
            get() = (Calendar.getInstance().timeInMillis / 1000).toString()

        val advId: String?
            get() = AdvertisingIdHelper.getInstance().getAdvertisingId()

        /**
         * Only two outcomes: TV when DeviceChecker.isTv() is true, otherwise mobile.
         */
        val deviceType: String
            get() = when {
                DeviceChecker.isTv() -> DEVICE_TYPE_TV
                else -> DEVICE_TYPE_MOBILE
            }

        /**
         * Any failure while reading the package name is logged and yields NO_DATA instead of
         * throwing.
         */
        val applicationID: String
            get() = try {
                Uri.encode(ValvoroSDK.getInstance().applicationContext.packageName)
            } catch (e: Exception) {
                Loggi.e("GET_APPLICATION_ID_ERROR: ", e)
                NO_DATA
            }
        /**
         * The range is inclusive, so results lie between 0 and Int.MAX_VALUE and are never
         * negative.
         */
        val randomU32Int: Int
            get() = (0..Int.MAX_VALUE).random()

        val tnsDeviceType: String
            get() = TNS_DEVICE_TYPE_ANDROID

        val eventType: String
            get() = EVENT_TYPE_LIVE

        @JvmStatic
        val eid3: String
            get() {
                // Built as dvtp, adid, an optional advid, then mac. With user id "u1", no
                // advertising id and MAC "m", the result is "dvtp:3:adid:u1:mac:m".
                var eid3 = "dvtp:$tnsDeviceType"

                val userId = userId
                eid3 += ":adid:$userId"

                val advId = advId
                eid3 += if (advId.isNullOrEmpty()) {
                    NO_DATA
                } else {
                    ":advid:$advId"
                }

                val macaddress = MacAddressHelper.getInstance().getMacAddress()
                eid3 += ":mac:$macaddress"

                Loggi.d("EID_3", "eid3 is: $eid3")

                return eid3
            }

        /**
         * Null when the SDK has no application context; otherwise the value comes from
         * AdFoxProvider.
         */
        val lpdid: String?
            get() = ValvoroSDK.getInstance().applicationContext?.let {
                AdFoxProvider.getLpdid(it)
            }

        /**
         * The current milliseconds and a random int are joined with no separator, so 1000 and 42
         * give "100042" and the length varies.
         */
        val sessionId: String
            get() = Date().time.toString() + randomU32Int.toString()
    }
}
