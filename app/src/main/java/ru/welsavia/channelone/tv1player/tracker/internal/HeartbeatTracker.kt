/*
 * Runs two independent repeating heartbeats, a regular one and a TNS one, forwarding each tick to
 * the optional ValvoroStatisticTracker. Both run on one Handler bound to the Looper of the thread
 * that builds the tracker. A start posts its task to run at once, and the task then reschedules
 * itself with its own interval. A stop removes only that task's callbacks, so the other heartbeat
 * keeps going. The started flags keep repeated start calls from queuing a second copy of a task.
 */
package ru.welsavia.channelone.tv1player.tracker.internal

import android.os.Handler
import ru.welsavia.channelone.tv1player.util.Loggi

class HeartbeatTracker @JvmOverloads constructor(
    private val valvoroStatisticTrackers: ValvoroStatisticTracker? = null
) {

    private var isHeartbeatTrackerStarted: Boolean = false
    private var isTnsHeartbeatTrackerStarted: Boolean = false

    private val heartbeatHandler = Handler()
    /**
     * With no tracker the task does nothing and does not reschedule, so the loop ends after one
     * run even though the started flag stays true.
     */
    private val heartbeatTask = object : Runnable {
        override fun run() {
            valvoroStatisticTrackers?.let { stats ->
                stats.heartbeat()
                heartbeatHandler.postDelayed(this, heartbeatInterval)
            }
        }
    }

    private val heartbeatTnsTask = object : Runnable {
        override fun run() {
            valvoroStatisticTrackers?.let { stats ->
                stats.heartbeatTns()
                heartbeatHandler.postDelayed(this, heartbeatTnsInterval)
            }
        }
    }

    private val heartbeatInterval: Long
    private val heartbeatTnsInterval: Long

    /**
     * A period of -1, a missing tracker or missing tracking info falls back to
     * DEFAULT_HEARTBEAT_INTERVAL. Any other period is passed unchanged to postDelayed, which reads
     * it as milliseconds.
     */
    init {
        val trackingInfo = valvoroStatisticTrackers?.trackingInfo
        heartbeatInterval =
            if (valvoroStatisticTrackers == null || trackingInfo == null || trackingInfo.heartbeatPeriodSec == -1L) {
                DEFAULT_HEARTBEAT_INTERVAL
            } else trackingInfo.heartbeatPeriodSec
        val trackingTnsInfo = valvoroStatisticTrackers?.trackingInfo
        heartbeatTnsInterval =
            if (valvoroStatisticTrackers == null || trackingTnsInfo == null || trackingTnsInfo.heartbeatTnsPeriodSec == -1L) {
                DEFAULT_HEARTBEAT_INTERVAL
            } else trackingTnsInfo.heartbeatTnsPeriodSec
    }

    fun startHeartbeat() {
        Loggi.d(HEARTBEAT_TAG, "try to start heartbeat")
        if (!isHeartbeatTrackerStarted) {
            // post returns false if the Looper is quitting, which leaves the flag false so a later
            // start can try again.
            isHeartbeatTrackerStarted = heartbeatHandler.post(heartbeatTask)
        }
    }

    fun stopHeartbeat() {
        Loggi.d(HEARTBEAT_TAG, "try to stop heartbeat")
        heartbeatHandler.removeCallbacks(heartbeatTask)
        isHeartbeatTrackerStarted = false
    }

    fun startHeartbeatTns() {
        Loggi.d(HEARTBEAT_TNS_TAG, "try to start heartbeat tns")
        if (!isTnsHeartbeatTrackerStarted) {
            isTnsHeartbeatTrackerStarted = heartbeatHandler.post(heartbeatTnsTask)
        }
    }

    fun stopHeartbeatTns() {
        Loggi.d(HEARTBEAT_TNS_TAG, "try to stop heartbeat tns")
        heartbeatHandler.removeCallbacks(heartbeatTnsTask)
        isTnsHeartbeatTrackerStarted = false
    }

    fun stopHeartbeats() {
        stopHeartbeat()
        stopHeartbeatTns()
    }

    /**
     * Stopping first drops any pending TNS tick, so one TNS heartbeat goes out now and the
     * periodic cycle restarts from this moment instead of running twice.
     */
    fun sendSingleHeartbeatTns() {
        stopHeartbeatTns()
        startHeartbeatTns()
    }

    companion object {
        const val HEARTBEAT_TAG = "HEARTBEAT"
        const val HEARTBEAT_TNS_TAG = "HEARTBEAT_TNS"
        const val DEFAULT_HEARTBEAT_INTERVAL = 30000L
    }
}
