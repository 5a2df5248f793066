/*
 * Counts whole seconds spent in each player state. It keeps at most one self-rescheduling task on
 * a shared Handler, and each task adds one to its own counter in a TimerCountsContainer every
 * TIMER_TICK_INTERVAL. The TrackerTimerStateChanger callbacks switch states through
 * setCurrentTask, which clears every pending callback before scheduling the new state's task, so
 * two counters never tick at once. Going to the background and release stop the ticking but keep
 * the state, so onResume can restart it. getCurrentPlayerTimersAndClear hands out the counts and
 * resets them while the current state keeps counting.
 */
package ru.welsavia.channelone.tv1player.tracker.internal

import android.os.Handler
import ru.welsavia.channelone.tv1player.tracker.internal.model.TimerCountsContainer
import ru.welsavia.channelone.tv1player.tracker.internal.model.TimerState
import ru.welsavia.channelone.tv1player.util.Loggi

class TimeCountsResolver : TrackerTimerStateChanger, TimersProvider {
    private var countsContainer: TimerCountsContainer = TimerCountsContainer.createNewContainer()
    private var timerState: TimerState
    /**
     * Holds the last state that was not buffering, so the end of buffering can return to it.
     */
    private var beforeBufferingState: TimerState

    //----------------------------------------- timers ---------------------------------------
    private val timersHandler: Handler = Handler()
    /**
     * Every task runs on the Looper of the thread that created this resolver, since Handler()
     * binds to it. Because all tasks share the Handler, removeCallbacksAndMessages(null) stops
     * whichever one is active.
     */
    private val initTimerTask = object : Runnable {
        override fun run() {
            countsContainer.initTime.incrementAndGet()
            Loggi.d("TRACKER_TIMERS is $countsContainer")
            timersHandler.postDelayed(this, TIMER_TICK_INTERVAL)
        }
    }
    private val preparingTimerTask = object : Runnable {
        override fun run() {
            countsContainer.preparingTime.incrementAndGet()
            Loggi.d("TRACKER_TIMERS is $countsContainer")
            timersHandler.postDelayed(this, TIMER_TICK_INTERVAL)
        }
    }
    private val bufferingTimerTask = object : Runnable {
        override fun run() {
            countsContainer.bufferingTime.incrementAndGet()
            Loggi.d("TRACKER_TIMERS is $countsContainer")
            timersHandler.postDelayed(this, TIMER_TICK_INTERVAL)
        }
    }
    private val adTimeTask = object : Runnable {
        override fun run() {
            countsContainer.adTime.incrementAndGet()
            Loggi.d("TRACKER_TIMERS is $countsContainer")
            timersHandler.postDelayed(this, TIMER_TICK_INTERVAL)
        }
    }
    private val pauseTimerTask = object : Runnable {
        override fun run() {
            countsContainer.pausedTime.incrementAndGet()
            Loggi.d("TRACKER_TIMERS is $countsContainer")
            timersHandler.postDelayed(this, TIMER_TICK_INTERVAL)
        }
    }
    private val mainContentTimerTask = object : Runnable {
        override fun run() {
            countsContainer.mainContentTime.incrementAndGet()
            Loggi.d("TRACKER_TIMERS is $countsContainer")
            timersHandler.postDelayed(this, TIMER_TICK_INTERVAL)
        }
    }
    private val blackoutTimerTask = object : Runnable {
        override fun run() {
            countsContainer.blackOutTime.incrementAndGet()
            Loggi.d("TRACKER_TIMERS is $countsContainer")
            timersHandler.postDelayed(this, TIMER_TICK_INTERVAL)
        }
    }

    init {
        timerState = TimerState.CREATED
        beforeBufferingState = TimerState.CREATED
        // CREATED differs from INIT, so this starts counting initTime right away and sets both
        // state fields to INIT.
        setCurrentTask(TimerState.INIT)
    }

    override fun onBuffering(isBuffering: Boolean) {
        // When buffering ends, the saved state comes back. If no buffering was in progress, that
        // state already equals the current one, so setCurrentTask only logs.
        if (isBuffering) setCurrentTask(TimerState.BUFFERING) else setCurrentTask(beforeBufferingState)
    }

    override fun onAdStarted() {
        setCurrentTask(TimerState.AD)
    }

    override fun onPaused() {
        setCurrentTask(TimerState.PAUSED)
    }

    override fun onMainContentStarted() {
        setCurrentTask(TimerState.MAIN_CONTENT)
    }

    override fun onBlackoutStarted() {
        setCurrentTask(TimerState.BLACKOUT)
    }

    override fun onPreparing() {
        setCurrentTask(TimerState.PREPARING)
    }

    override fun onClear() {
        setCurrentTask(TimerState.NULL)
    }

    override fun onGoToBackground() {
        Loggi.d("Player is coming to background, stop all timers")
        // Only the pending callbacks are dropped; timerState is kept so onResume can restart the
        // same counter.
        timersHandler.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        resumeCurrentTask()
    }

    override fun release() {
        Loggi.d("Release timers")
        timersHandler.removeCallbacksAndMessages(null)
    }

    override fun getCurrentPlayerTimersAndClear(): TimerCountsContainer {
        // The copy is taken before clearTimers so it holds the interval just ended; timerState and
        // the running task are left alone and keep counting into the cleared container.
        val counts = countsContainer.copy()

        clearTimers()
        return counts
    }

    private fun setCurrentTask(timerState: TimerState) {
        val newTask = getCurrentTask(timerState)
        // A switch to any state other than buffering also updates beforeBufferingState. The first
        // tick comes one interval after the switch, so a state held for 2.5 s adds 2 to its
        // counter.
        if (this.timerState != timerState && timerState != TimerState.BUFFERING) {
            timersHandler.removeCallbacksAndMessages(null)
            Loggi.d("Timer state set to $timerState")
            timersHandler.post(object : Runnable {
                override fun run() {
                    timersHandler.postDelayed(newTask, TIMER_TICK_INTERVAL)
                }
            })
            this.timerState = timerState
            beforeBufferingState = timerState
        } else if (this.timerState != timerState && timerState == TimerState.BUFFERING) {
            // Entering BUFFERING leaves beforeBufferingState as it was, e.g. MAIN_CONTENT, so
            // onBuffering(false) goes back to counting mainContentTime.
            timersHandler.removeCallbacksAndMessages(null)
            Loggi.d("Timer state set to $timerState")
            timersHandler.post(object : Runnable {
                override fun run() {
                    timersHandler.postDelayed(newTask, TIMER_TICK_INTERVAL)
                }
            })
            this.timerState = timerState
        } else {
            Loggi.d("Timer state is $timerState already")
        }
    }

    private fun resumeCurrentTask() {
        val currentTask = getCurrentTask(timerState)

        Loggi.d("Timer state resumed to $timerState")
        timersHandler.post(object : Runnable {
            override fun run() {
                // Clearing inside the posted wrapper also removes a second wrapper queued by a
                // quick second onResume, so only one copy of the task ticks.
                timersHandler.removeCallbacksAndMessages(null)
                timersHandler.postDelayed(currentTask, TIMER_TICK_INTERVAL)
            }
        })
    }

    private fun getCurrentTask(timerState: TimerState): Runnable {
        return when (timerState) {
            // CREATED and NULL map to empty runnables, so after onClear nothing is counted and a
            // later onResume schedules nothing.
            TimerState.CREATED -> Runnable { }
            TimerState.PREPARING -> preparingTimerTask
            TimerState.INIT -> initTimerTask
            TimerState.BUFFERING -> bufferingTimerTask
            TimerState.AD -> adTimeTask
            TimerState.PAUSED -> pauseTimerTask
            TimerState.MAIN_CONTENT -> mainContentTimerTask
            TimerState.BLACKOUT -> blackoutTimerTask
            TimerState.NULL -> Runnable { }
        }
    }


    private fun clearTimers() {
        countsContainer.clearTimers()
    }

    companion object {
        private const val TIMER_TICK_INTERVAL = 1000L
    }
}
