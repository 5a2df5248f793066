/*
 * Finds cast devices on the local network and streams to a chosen one by launching a receiver app
 * and sending it a start request. Work runs as coroutines in this class's own scope and moves to
 * IO, while callbacks run on the main thread. A discovery loop keeps a device map keyed by name
 * and notifies the listener only when the set of names changes. A stream job connects, launches
 * the receiver and then polls it until it stops running. stop() cancels both loops and ends
 * discovery.
 */
package ru.welsavia.channelone.tv1player.cast

import su.litvak.chromecast.api.v2.ChromeCast
import su.litvak.chromecast.api.v2.ChromeCasts
import ru.welsavia.channelone.tv1player.api.model.CafSender
import ru.welsavia.channelone.tv1player.util.Loggi
import java.net.InetAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

internal class ChromeCastService(
    val cafSender: CafSender?
) : CoroutineScope {

    /**
     * Parent of the discovery, stream and stop coroutines; stop() cancels only the child jobs, so
     * this scope can still launch new work afterwards.
     */
    private val job = Job()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    private var chromeCastStreamJob: Job? = null
    private var chromeCastDiscoveryJob: Job? = null

    /**
     * Keyed by device name, so devices sharing a name collapse into one entry; the map is replaced
     * whole rather than mutated.
     */
    private var devicesList = HashMap<String, ChromeCast>()
    private var onDeviceListChangedListener: ((List<ChromeCast>) -> Unit)? = null

    var isStreaming: Boolean = false
        private set

    val isAvailableDevices
        get() = devicesList.isNotEmpty()

    fun startDiscovery(deviceIpAddress: InetAddress) {
        chromeCastDiscoveryJob = launch(Dispatchers.IO) {
            while (isActive) {
                ChromeCasts.restartDiscovery(deviceIpAddress)
                // Gives discovery 5 s to collect answers; with the later 10 s pause, one cycle
                // takes about 15 s.
                delay(5000)

                val newDevicesList = ChromeCasts.get().associateByTo(HashMap<String, ChromeCast>()) { it.name }
                // Only names are compared, so a device that reappears under the same name keeps
                // its old ChromeCast object and raises no notification.
                if (newDevicesList.keys != devicesList.keys) {
                    devicesList = newDevicesList
                    withContext(Dispatchers.Main) {
                        onDeviceListChangedListener?.invoke(getDevices())
                    }
                }

                delay(10000)
            }
        }
    }

    fun startStream(
        chromeCast: ChromeCast,
        onStarted: () -> Unit,
        onStopped: () -> Unit
    ) {
        // With no cafSender nothing is launched, and neither callback ever runs.
        cafSender?.also { caf ->
            chromeCastStreamJob = launch(Dispatchers.IO) {
                try {
                    chromeCast.connect()
                    // onStarted fires after connect but before the app launch, so a later failure
                    // is only logged and onStopped is not called.
                    withContext(Dispatchers.Main) { onStarted() }

                    chromeCast.launchApp(caf.receiverId)
                    val start = caf.commands.start
                    chromeCast.send(caf.receiverNamespace, CastRequest(start.action, start.receiverConfigUrl))
                    this@ChromeCastService.isStreaming = true

                    // Polls every 5 s until the receiver is no longer running or the status check
                    // fails.
                    while (checkAppIsRunning(chromeCast)) {
                        delay(5000)
                    }
                    this@ChromeCastService.isStreaming = false
                    chromeCastStreamJob = null

                    withContext(Dispatchers.Main) { onStopped() }
                } catch (e: Exception) {
                    Loggi.e("CHROMECAST_EXCEPTION", e)
                } finally {
                    try {
                        chromeCast.disconnect()
                    } catch (e: Exception) {
                        Loggi.e("CHROMECAST_EXCEPTION", e)
                    }
                }
            }
        }
    }

    fun onDeviceListChanged(listener: (List<ChromeCast>) -> Unit) {
        onDeviceListChangedListener = listener
    }

    fun getDevices(): List<ChromeCast> = ArrayList(devicesList.values)

    /**
     * Returns false with no cafSender, no running app, or an exception, which ends the polling
     * loop.
     */
    private fun checkAppIsRunning(chromeCast: ChromeCast): Boolean {
        cafSender ?: return false
        return try {
            return when (chromeCast.runningApp) {
                null -> {
                    false
                }
                else -> {
                    chromeCast
                        .status
                        .applications
                        .any { it.id == cafSender.receiverId }
                }
            }
        } catch (e: Exception) {
            Loggi.e("CHROMECAST_EXCEPTION", e)
            false
        }
    }

    fun stop() {
        isStreaming = false
        chromeCastDiscoveryJob?.cancel()
        chromeCastStreamJob?.cancel()
        // Runs on IO so stopping discovery does not block the main thread.
        launch(Dispatchers.IO) { ChromeCasts.stopDiscovery() }
    }

}
