/*
 * Fills tracking URL templates by replacing {{...}} placeholders with URL-encoded values. One
 * EnumMap, shared across calls, holds three kinds of values: device values computed at
 * construction, stream attributes written by the setters, and per-request values refreshed on
 * every createValidUrl call. The caller's MustacheContainer supplies the remaining values.
 * Replacement runs in a fixed order: the shared map first, then the container's map, then a regex
 * sweep that sets any placeholders still left to NO_DATA.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

import android.net.Uri
import java.util.EnumMap
import ru.welsavia.channelone.tv1player.epg.EpgProvider
import ru.welsavia.channelone.tv1player.epg.model.Program
import ru.welsavia.channelone.tv1player.url.Mustache
import ru.welsavia.channelone.tv1player.util.Loggi

class TrackingMustacheResolver {

    /**
     * Read on each request whose STREAM_TS parses to a nonzero number. When it is null, the
     * program fields fall back to Program.emptyProgram().
     */
    var epgProvider: EpgProvider? = null
    /**
     * Keys iterate in enum declaration order, which fixes the order in which replacements run.
     * Values stored here persist across requests until a setter or the per-request step overwrites
     * them.
     */
    private val deviceDependentlyMustaches: MutableMap<Mustache, String> =
        initDeviceDependentlyMustaches()

    /**
     * A key present in both maps takes the shared map's value, because that map replaces first and
     * the container's map no longer sees the placeholder. Example: "os={{USER_OS_NAME}}&z={{FOO}}"
     * becomes "os=Android&z=" followed by NO_DATA.
     */
    @Synchronized
    fun createValidUrl(
        mustacheContainer: MustacheContainer,
        urlWithMustaches: String
    ): String {
        // The receiver string is not used; run only refreshes the per-request values before
        // handing the shared map on.
        val urlWithReplacedMustaches = urlWithMustaches.run {
            initCurrentRequestMustaches()
            deviceDependentlyMustaches
        }.replaceMustachesWithData(urlWithMustaches)
        val urlWithAdditionalReplacedMustaches = mustacheContainer
            .mustachesForRequest
            .replaceMustachesWithData(urlWithReplacedMustaches)
        // This step must come last, because the regex matches any {{...}}; running it earlier
        // would wipe placeholders that still had data to receive.
        return initUnknownOrNoDataMustaches(urlWithAdditionalReplacedMustaches)
    }

    /**
     * Each value is URL-encoded before insertion, and keys match case-insensitively, so {{sid}} is
     * filled the same way as {{SID}}.
     */
    private fun Map<Mustache, String>.replaceMustachesWithData(currentUrl: String): String {
        var urlWithReplacedMustaches = currentUrl
        forEach { (key, value) ->
            urlWithReplacedMustaches = urlWithReplacedMustaches.replace(
                oldValue = key.mustacheKey,
                newValue = Uri.encode(value),
                ignoreCase = true
            )
        }
        return urlWithReplacedMustaches
    }

    fun setTimestampMustache(timestamp: String) {
        deviceDependentlyMustaches.put(Mustache.STREAM_TS, timestamp)
    }

    fun setWasBlackoutedMustache(streamType: StreamType) {
        deviceDependentlyMustaches
            .put(Mustache.WAS_BLACKOUTED, streamType.value)
    }

    fun setStreamFormat(streamFormat: String) {
        deviceDependentlyMustaches.put(Mustache.STREAM_FORMAT, streamFormat)
    }

    fun setCdnDomain(cdnDomain: String) {
        deviceDependentlyMustaches.put(Mustache.CDN, cdnDomain)
    }

    fun setStreamPath(path: String) {
        deviceDependentlyMustaches.put(Mustache.STREAM_PATH, path)
    }

    /**
     * Stores "1" for picture-in-picture and "0" otherwise.
     */
    fun setPipAttribute(isPip: Boolean) {
        if (isPip) {
            deviceDependentlyMustaches.put(Mustache.PIP, Mustache.IS_PICTURE_IN_PICTURE)
        } else {
            deviceDependentlyMustaches.put(Mustache.PIP, Mustache.IS_NOT_PICTURE_IN_PICTURE)
        }
    }

    /**
     * These values are read once, so SID stays one UUID for the resolver's lifetime. STREAM_TS
     * starts at the construction time in seconds until setTimestampMustache replaces it.
     */
    private fun initDeviceDependentlyMustaches(): MutableMap<Mustache, String> =
        EnumMap<Mustache, String>(Mustache::class.java).apply {
            put(Mustache.USER_OS_NAME, Mustache.OS_NAME)
            put(Mustache.SDK_VERSION, Mustache.sdkVersion)
            put(Mustache.USER_OS_VER_MAJOR, Mustache.osVersionMajor)
            put(Mustache.USER_OS_VER_MINOR, Mustache.osVersionMinor)
            put(Mustache.DEVICE_VENDOR, Mustache.deviceVendor)
            put(Mustache.DEVICE_MODEL, Mustache.deviceModel)
            put(Mustache.CLIENT_TIME_ZONE_OFFSET, Mustache.timeZoneOffset)
            put(Mustache.SID, Mustache.sId)
            put(Mustache.UID, Mustache.userId)
            put(Mustache.APPLICATION_ID, Mustache.applicationID)
            put(Mustache.TNS_DEVICE_TYPE, Mustache.tnsDeviceType)
            put(Mustache.DEVICE_TYPE, Mustache.deviceType)
            put(Mustache.EVENT_TYPE, Mustache.eventType)
            put(Mustache.WAS_BLACKOUTED, StreamType.MAIN_VIDEO.value)
            put(Mustache.PIP, Mustache.IS_NOT_PICTURE_IN_PICTURE)
            put(Mustache.STREAM_TS, Mustache.currentUserTime)
        }

    /**
     * EVENT_TS and INSTANT_RAND_U32INT get fresh values on every request.
     */
    private fun initCurrentRequestMustaches() {
        deviceDependentlyMustaches[Mustache.EVENT_TS] = Mustache.currentUserTime
        // Once ADV_ID is stored, even as an empty string when no id is available, it is not looked
        // up again.
        if (deviceDependentlyMustaches[Mustache.ADV_ID] == null) {
            deviceDependentlyMustaches[Mustache.ADV_ID] = Mustache.advId.orEmpty()
        }
        deviceDependentlyMustaches[Mustache.INSTANT_RAND_U32INT] = Mustache.randomU32Int.toString()
        initProgramMustaches()
    }

    // Removes every mustache left unresolved in the url
    private fun initUnknownOrNoDataMustaches(url: String) =
        url.replace(Regex(Mustache.UNKNOWN_MUSTACHE.mustacheKey), Mustache.NO_DATA)


    private fun initProgramMustaches() {
        // A missing or non-numeric STREAM_TS counts as 0. In that case the program fields keep
        // whatever earlier requests left, or stay absent.
        val timestamp = try {
            deviceDependentlyMustaches[Mustache.STREAM_TS]?.toLong() ?: 0L
        } catch (e: NumberFormatException) {
            Loggi.w("Timestamp parsing error")
            0L
        }
        if (timestamp != 0L) {
            with(epgProvider?.currentProgram ?: Program.emptyProgram()) {
                deviceDependentlyMustaches[Mustache.PROJECT_ID] = projectId
                deviceDependentlyMustaches[Mustache.SEASON_ID] = seasonId
                deviceDependentlyMustaches[Mustache.PROGRAMME_ID] = programId
                deviceDependentlyMustaches[Mustache.EPG_ID] = epgId
            }
        }
    }
}
