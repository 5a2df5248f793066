/*
 * Polls a restrictions repository on a Handler loop and switches the player between the main video
 * and a replacement stream, based on the active restriction and the viewer's country.
 * startObserveRestrictions posts the runnable once. Each run starts a background fetch that
 * overwrites the volatile restrictionData, then judges the data already stored, which may still
 * come from an earlier fetch. Only a matching player state lets the listener be told to switch.
 * Runs repeat every refreshPeriod while a repository exists, and stopObserveRestrictions removes
 * the pending run.
 */
package ru.welsavia.channelone.tv1player.player

import android.os.Handler
import ru.welsavia.channelone.tv1player.api.model.RestrictionsResult
import ru.welsavia.channelone.tv1player.player.model.GeoInfo
import ru.welsavia.channelone.tv1player.player.model.Restriction
import ru.welsavia.channelone.tv1player.player.model.RestrictionData
import ru.welsavia.channelone.tv1player.player.model.mapper.RestrictionDataMapper
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.welsavia.channelone.tv1player.util.RestrictionsRepository

/**
 * Restrictions resolver. Manage schedule of restriction.
 */
class RestrictionsResolver(
    private val restrictionsListener: RestrictionsListener,
    private val refreshPeriod: Long,
    private val restrictionsRepository: RestrictionsRepository?,
    private val geoInfo: GeoInfo
) : RestrictionResolverApi {

    /**
     * Stops repeated start calls from posting the runnable twice, which would run two parallel
     * loops.
     */
    private var isRestrictionUpdateStarted: Boolean = false

    /**
     * The no-argument Handler binds to the calling thread's Looper, so the resolver must be
     * created on a looper thread.
     */
    private val handler = Handler()
    private var streamTimeStamp = NOT_VALID_TIMESTAMP
    /**
     * Written by the fetch thread and read on the handler thread, so volatile makes the new
     * reference visible.
     */
    @Volatile
    private var restrictionData = RestrictionData.createEmptyRestrictionData()

    private enum class StreamType {
        MAIN_VIDEO,
        REPLACEMENT
    }

    /**
     * Start observe restrictions.
     */
    override fun startObserveRestrictions() {
        Loggi.w("Try to start restrictions observe.")
        if (!isRestrictionUpdateStarted) {
            handler.post(restrictionUpdateSchedule)
            isRestrictionUpdateStarted = true
        }
    }

    /**
     * Stop observe restrictions.
     */
    override fun stopObserveRestrictions() {
        Loggi.w("Try to stop restrictions observe.")
        if (isRestrictionUpdateStarted) {
            // Removes only the pending run; a fetch thread that has already started will still
            // write restrictionData.
            handler.removeCallbacks(restrictionUpdateSchedule)
            isRestrictionUpdateStarted = false
        }
    }

    /**
     * Set stream timestamp to current.
     */
    override fun setStreamTimeStamp(currentTimestamp: Long) {
        streamTimeStamp = currentTimestamp
    }

    /**
     * Try to get restriction data and calculates restrictions on media content.
     */
    private val restrictionUpdateSchedule = object : Runnable {

        override fun run() {
            getRestrictionsInjectionsSchedule()
            // Reads the field once so the empty check and the stream decision use the same
            // snapshot.
            val currentData = restrictionData
            val streamType = streamOrReplacement(currentData)
            if (currentData.isEmptyRestriction() || streamType != StreamType.REPLACEMENT) {
                stopRestrictionIfNeed()
            } else {
                startRestrictionIfNeed()
            }
            // With no repository the schedule runs once, against the empty data, and is not
            // re-posted.
            if (restrictionsRepository != null) {
                handler.postDelayed(this, refreshPeriod)
            }
        }
    }

    /**
     * Get restriction data from repository in a background thread.
     */
    private fun getRestrictionsInjectionsSchedule() {
        restrictionsRepository?.let {
            Thread(Runnable {
                val restrictionsResult = it.restrictionsResult()
                this.restrictionData = RestrictionDataMapper.mapApiResultToRestriction(restrictionsResult)
                Loggi.d(restrictionData.toString())
            }).start()
        }
    }

    /**
     * Calculate - what type of stream need set to player.
     */
    private fun streamOrReplacement(restrictionData: RestrictionData): StreamType {
        // Without a restriction active at the data's timestamp, the main video plays.
        findCurrentRestriction(restrictionData)?.let { restriction ->
            val broadcastingAllowed = restriction.broadcastingAllowed
            // Example: allowed is empty and forbidden is [X]. Country Y makes allowNoCountry true,
            // so MAIN_VIDEO. Country X makes only restrictedCountry true, so REPLACEMENT.
            val allowNoWorld = restriction.allowedCountries.isEmpty() && restriction.forbiddenCountries.isEmpty()
            val allowNoCountry = restriction.allowedCountries.isEmpty()
                    && !restriction.forbiddenCountries.contains(geoInfo.country)
            val restrictedCountry = restriction.forbiddenCountries.contains(geoInfo.country)
            val allowCountry = restriction.allowedCountries.contains(geoInfo.country)
                    && !restriction.forbiddenCountries.contains(geoInfo.country)

            // Branch order decides the result. With allowed [A], not forbidden, and country B, no
            // case matches, so else gives REPLACEMENT.
            return when {
                !broadcastingAllowed -> StreamType.REPLACEMENT // если трансляция запрещена, то замена
                allowNoWorld -> StreamType.MAIN_VIDEO // если список стран пустой (ограничений нет), то живой поток
                allowNoCountry -> StreamType.MAIN_VIDEO // если текущая страна не запрещена, то живой поток
                restrictedCountry -> StreamType.REPLACEMENT// если текущая страна запрещена, то замена
                allowCountry -> StreamType.MAIN_VIDEO // если текущая страна разрешена, то живой поток
                else -> StreamType.REPLACEMENT
            }
        }
        return StreamType.MAIN_VIDEO
    }

    /**
     * Find current restriction at restriction data.
     */
    private fun findCurrentRestriction(restrictionData: RestrictionData): Restriction? {
        // Both bounds are exclusive, and the first matching restriction in list order wins.
        restrictionData.restrictions.forEach { restriction ->
            if (restriction.beginTs < restrictionData.currentTimestamp
                && restrictionData.currentTimestamp < restriction.endTs) {
                return@findCurrentRestriction restriction
            }
        }
        return null
    }

    /**
     * Start restriction media if need.
     */
    private fun startRestrictionIfNeed() {
        // Switches to the replacement only while the main video is in the STARTED state.
        if (restrictionsListener.getPlayerState() == VideoPlayer.State.STARTED) {
            restrictionsListener.startRestriction()
        }
    }

    /**
     * Stop restriction media if need.
     */
    private fun stopRestrictionIfNeed() {
        // Returns to the main video only if the player is currently showing the restriction.
        if (restrictionsListener.getPlayerState() == VideoPlayer.State.RESTRICTION) {
            restrictionsListener.startMainVideo()
        }
    }

    companion object {
        /**
         * Marks that no stream timestamp has been set yet.
         */
        private const val NOT_VALID_TIMESTAMP = -1L
    }
}
