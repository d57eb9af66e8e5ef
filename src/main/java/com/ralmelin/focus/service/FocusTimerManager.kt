/*
 * Keeps one shared countdown timer for focus and break periods, and publishes its state, mode,
 * remaining and total time, tag and cycle count as read-only StateFlows. The public actions
 * (start, pause, reset, mode select, skip, adjust) change those flows. They then save a snapshot
 * to preferences and start, update or stop FocusTimerService. While the timer runs, a coroutine
 * recomputes the remaining time from a wall-clock end time; at zero, completion logs a session to
 * the database, alerts, advances the mode and may auto-start the next period. At creation,
 * preference flows feed the durations and options, and a saved snapshot is restored, so a running
 * timer continues or completes after a process restart.
 */
package com.ralmelin.focus.service

import android.content.Context
import android.media.RingtoneManager
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import com.ralmelin.focus.data.FocusDatabase
import com.ralmelin.focus.data.PreferencesManager
import com.ralmelin.focus.model.SessionRecord
import com.ralmelin.focus.model.TimerMode
import com.ralmelin.focus.model.TimerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Single-Source Singleton Controller holding the active timer.
 * Survives app process backgrounds and process kills via a persisted preferences snapshot.
 */
class FocusTimerManager private constructor(private val context: Context) {
    /**
     * Main keeps every flow and field write on the main thread. SupervisorJob means a failure in
     * one child coroutine does not cancel the sibling collectors.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val preferencesManager = PreferencesManager(context)
    private val database = FocusDatabase.getDatabase(context)

    // State Flows
    private val _timerState = MutableStateFlow(TimerState.IDLE)
    val timerState: StateFlow<TimerState> = _timerState.asStateFlow()

    private val _timerMode = MutableStateFlow(TimerMode.FOCUS)
    val timerMode: StateFlow<TimerMode> = _timerMode.asStateFlow()

    /**
     * 1,500,000 ms is 25 minutes, the same as the default prefFocusMin; the focus-minutes
     * collector replaces it once it emits.
     */
    private val _remainingMillis = MutableStateFlow(1_500_000L)
    val remainingMillis: StateFlow<Long> = _remainingMillis.asStateFlow()

    private val _totalDurationMillis = MutableStateFlow(1_500_000L)
    val totalDurationMillis: StateFlow<Long> = _totalDurationMillis.asStateFlow()

    private val _activeTag = MutableStateFlow("Deep Work")
    val activeTag: StateFlow<String> = _activeTag.asStateFlow()

    /**
     * Counts completed focus periods; advanceToNextMode uses it to choose between short and long
     * breaks.
     */
    private val _cycleCount = MutableStateFlow(0)
    val cycleCount: StateFlow<Int> = _cycleCount.asStateFlow()

    // Internal config vars
    private var prefFocusMin = 25
    private var prefShortMin = 5
    private var prefLongMin = 15
    /**
     * A completed focus whose cycle count is a multiple of this value leads to a long break.
     */
    private var prefInterval = 4
    private var prefAutoStartBreaks = false
    private var prefAutoStartFocus = false
    private var prefVibration = true
    private var prefSound = true

    // Chrono core
    private var targetEndTimeMs = 0L
    /**
     * Wall-clock ms when the current period began; it is kept through pauses and stored as
     * startedAtMs of the logged session.
     */
    private var sessionStartTimeMs = 0L
    private var tickerJob: Job? = null

    companion object {
        @Volatile
        private var INSTANCE: FocusTimerManager? = null

        fun getInstance(context: Context): FocusTimerManager {
            return INSTANCE ?: synchronized(this) {
                // The application context is stored so the singleton does not hold on to an
                // Activity.
                val instance = FocusTimerManager(context.applicationContext)
                INSTANCE = instance
                instance
            }
        }
    }

    init {
        // Subscribe to configuration preferences changes
        scope.launch {
            // Each collect runs for the scope's lifetime. Duration changes only take effect while
            // IDLE. Every preference write re-emits, so repeats are dropped: they would undo an
            // idle adjustRemaining.
            preferencesManager.focusMinutes.distinctUntilChanged().collect { prefFocusMin = it; onDurationConfigChanged() }
        }
        scope.launch {
            preferencesManager.shortBreakMinutes.distinctUntilChanged().collect { prefShortMin = it; onDurationConfigChanged() }
        }
        scope.launch {
            preferencesManager.longBreakMinutes.distinctUntilChanged().collect { prefLongMin = it; onDurationConfigChanged() }
        }
        scope.launch {
            // No dedupe is needed here: a repeated value only rewrites this field and triggers
            // nothing else.
            preferencesManager.longBreakInterval.collect { prefInterval = it }
        }
        scope.launch {
            preferencesManager.autoStartBreaks.collect { prefAutoStartBreaks = it }
        }
        scope.launch {
            preferencesManager.autoStartFocus.collect { prefAutoStartFocus = it }
        }
        scope.launch {
            preferencesManager.vibrationEnabled.collect { prefVibration = it }
        }
        scope.launch {
            preferencesManager.soundEnabled.collect { prefSound = it }
        }
        scope.launch {
            // Tag and cycle count go straight into the public flows, so values saved through
            // preferences reappear here.
            preferencesManager.activeTag.collect { _activeTag.value = it }
        }
        scope.launch {
            preferencesManager.cycleCount.collect { _cycleCount.value = it }
        }

        // Restore active timer snapshot on startup
        scope.launch {
            restoreSnapshot()
        }
    }

    /**
     * Converts a mode's configured minutes to ms, e.g. 25 × 60 × 1000 = 1,500,000; the final 1000L
     * makes the product a Long.
     */
    private fun getModeDurationMs(mode: TimerMode): Long {
        val minutes = when (mode) {
            TimerMode.FOCUS -> prefFocusMin
            TimerMode.SHORT_BREAK -> prefShortMin
            TimerMode.LONG_BREAK -> prefLongMin
        }
        return minutes * 60 * 1000L
    }

    /**
     * Only an IDLE timer follows new durations; a running, paused or completed timer keeps its own
     * total and remaining time.
     */
    private fun onDurationConfigChanged() {
        if (_timerState.value == TimerState.IDLE) {
            val duration = getModeDurationMs(_timerMode.value)
            _totalDurationMillis.value = duration
            _remainingMillis.value = duration
        }
    }

    private suspend fun restoreSnapshot() {
        // Null when no timer was ever saved: the fresh IDLE focus timer stands.
        val snapshot = preferencesManager.timerSnapshot.first() ?: return
        val savedMode = TimerMode.fromName(snapshot.mode)
        _timerMode.value = savedMode

        val modeDurationMs = getModeDurationMs(savedMode)
        // A saved total of 0 or less falls back to the configured mode length.
        val activeTotalMs = if (snapshot.totalDurationMs > 0) snapshot.totalDurationMs else modeDurationMs
        _totalDurationMillis.value = activeTotalMs

        // persistState stores the enum name, so these literals match TimerState names; any other
        // string restores as IDLE.
        when (snapshot.state) {
            "RUNNING" -> {
                val now = System.currentTimeMillis()
                targetEndTimeMs = snapshot.targetEndTimeMs
                sessionStartTimeMs = snapshot.sessionStartMs
                
                // Remaining time comes from the saved end time rather than the saved remainingMs,
                // so time spent while the process was gone still counts, e.g. end 1,000,000 at now
                // 940,000 leaves 60,000 ms.
                val remaining = targetEndTimeMs - now
                if (remaining <= 0L) {
                    // Expired while app was closed
                    _remainingMillis.value = 0L
                    // The session is logged with the saved total; the mode then advances and may
                    // auto-start.
                    handleCompletion(fromBackground = true, completedDurationMs = activeTotalMs)
                } else {
                    _remainingMillis.value = remaining
                    _timerState.value = TimerState.RUNNING
                    startTicker()
                    FocusTimerService.start(context)
                }
            }
            "PAUSED" -> {
                _timerState.value = TimerState.PAUSED
                // A paused timer has no live end time, so the saved remaining ms are used, clamped
                // at 0; resuming computes a new end time from them.
                _remainingMillis.value = snapshot.remainingMs.coerceAtLeast(0L)
                sessionStartTimeMs = snapshot.sessionStartMs
            }
            "COMPLETED" -> {
                _timerState.value = TimerState.COMPLETED
                _remainingMillis.value = 0L
            }
            else -> {
                _timerState.value = TimerState.IDLE
                _remainingMillis.value = modeDurationMs
            }
        }
    }

    fun startOrResume() {
        when (_timerState.value) {
            // A fresh period always runs the full configured length of the current mode and sets a
            // new start and end time.
            TimerState.IDLE, TimerState.COMPLETED -> {
                val duration = getModeDurationMs(_timerMode.value)
                _totalDurationMillis.value = duration
                _remainingMillis.value = duration
                sessionStartTimeMs = System.currentTimeMillis()
                targetEndTimeMs = sessionStartTimeMs + duration
                
                _timerState.value = TimerState.RUNNING
                startTicker()
                persistState()
                FocusTimerService.start(context)
            }
            TimerState.PAUSED -> {
                // Resume pushes the end time out by what was left, so paused time is not counted,
                // e.g. 300,000 ms left gives end = now + 300,000.
                targetEndTimeMs = System.currentTimeMillis() + _remainingMillis.value
                _timerState.value = TimerState.RUNNING
                startTicker()
                persistState()
                FocusTimerService.start(context)
            }
            TimerState.RUNNING -> {
                // No-op
            }
        }
    }

    fun pause() {
        if (_timerState.value == TimerState.RUNNING) {
            // Stops the periodic updates so the frozen remaining time below is not overwritten.
            tickerJob?.cancel()
            val now = System.currentTimeMillis()
            _remainingMillis.value = (targetEndTimeMs - now).coerceAtLeast(0L)
            _timerState.value = TimerState.PAUSED
            persistState()
            FocusTimerService.update(context)
        }
    }

    /**
     * Works from any state: the current mode returns to its full length, and both timestamps are
     * cleared before the snapshot is saved.
     */
    fun reset() {
        tickerJob?.cancel()
        val duration = getModeDurationMs(_timerMode.value)
        _totalDurationMillis.value = duration
        _remainingMillis.value = duration
        _timerState.value = TimerState.IDLE
        targetEndTimeMs = 0L
        sessionStartTimeMs = 0L
        persistState()
        FocusTimerService.stop(context)
    }

    fun selectMode(mode: TimerMode) {
        if (_timerState.value == TimerState.RUNNING) {
            // pause saves its own snapshot first; the steps below then replace that state with
            // IDLE and the new mode's full length, and nothing is logged.
            pause()
        }
        _timerMode.value = mode
        val duration = getModeDurationMs(mode)
        _totalDurationMillis.value = duration
        _remainingMillis.value = duration
        _timerState.value = TimerState.IDLE
        targetEndTimeMs = 0L
        persistState()
        FocusTimerService.stop(context)
    }

    /**
     * A skip never counts as a completion: advanceToNextMode(false) adds nothing to the cycle
     * count, and no session is logged.
     */
    fun skip() {
        tickerJob?.cancel()
        // A skipped timer stops: advanceToNextMode leaves a RUNNING state alone.
        _timerState.value = TimerState.IDLE
        advanceToNextMode(false)
        persistState()
        FocusTimerService.stop(context)
    }

    fun adjustRemaining(deltaSeconds: Int) {
        val deltaMs = deltaSeconds * 1000L
        // deltaSeconds may be negative; the result is floored at 10,000 ms, e.g. 15,000 ms with
        // -30 s gives -15,000, which becomes 10,000.
        val newRemaining = (_remainingMillis.value + deltaMs).coerceAtLeast(10000L) // min 10 seconds
        _remainingMillis.value = newRemaining
        if (_timerState.value == TimerState.RUNNING) {
            // While running, the countdown is driven by the end time, so it is rebuilt from the
            // clamped remaining time.
            targetEndTimeMs = System.currentTimeMillis() + newRemaining
        } else if (_timerState.value == TimerState.IDLE) {
            // In IDLE the total follows the new remaining time, so the period still shows no
            // progress; when paused, only remaining changes.
            _totalDurationMillis.value = newRemaining
        }
        persistState()
        FocusTimerService.update(context)
    }

    /**
     * The flow updates at once, and the preference is written afterwards; the activeTag collector
     * then receives the same value again.
     */
    fun setTag(tag: String) {
        _activeTag.value = tag
        scope.launch {
            preferencesManager.setActiveTag(tag)
        }
    }

    private fun startTicker() {
        // Cancelling any earlier ticker first means a second call does not leave two loops
        // running.
        tickerJob?.cancel()
        tickerJob = scope.launch {
            // The loop also ends on its own once the state leaves RUNNING, for example after
            // pause, reset or skip.
            while (_timerState.value == TimerState.RUNNING) {
                val now = System.currentTimeMillis()
                // Each tick reads the wall clock instead of subtracting 200 ms, so late or slow
                // ticks do not make the countdown drift.
                val remaining = targetEndTimeMs - now
                if (remaining <= 0L) {
                    _remainingMillis.value = 0L
                    // handleCompletion cancels this same job, but it makes no suspending calls, so
                    // it runs to the end; break then leaves the loop.
                    handleCompletion(fromBackground = false, completedDurationMs = _totalDurationMillis.value)
                    break
                }
                _remainingMillis.value = remaining
                delay(200) // ~5 updates per second
            }
        }
    }

    /**
     * Marks the period COMPLETED, logs it, alerts, advances the mode and, if enabled, starts the
     * next period.
     */
    private fun handleCompletion(fromBackground: Boolean, completedDurationMs: Long) {
        tickerJob?.cancel()
        _timerState.value = TimerState.COMPLETED

        val completedMode = _timerMode.value
        // The session is logged in whole seconds with a minimum of 1, e.g. 1,500,000 ms gives 1500
        // s and 400 ms gives 1 s.
        val durationSeconds = ((completedDurationMs / 1000).toInt()).coerceAtLeast(1)

        // 1. Log completed session to Room
        val session = SessionRecord(
            startedAtMs = sessionStartTimeMs,
            durationSeconds = durationSeconds,
            sessionType = completedMode.label,
            isCompleted = true,
            isBreak = completedMode != TimerMode.FOCUS,
            tag = _activeTag.value,
        )
        // The insert runs on the IO dispatcher, off the main thread, and is not awaited.
        scope.launch(Dispatchers.IO) {
            database.sessionDao().insert(session)
        }

        // 2. Vibration / Sound trigger
        triggerAlerts()

        // 3. Dispatch completion popup notification
        FocusTimerService.notifyCompletion(context, completedMode)

        // 4. Advance Mode
        advanceToNextMode(true)
        // At this point advanceToNextMode has turned COMPLETED into IDLE, so the snapshot
        // describes the next mode.
        persistState()

        // 5. Auto-start transitions
        val autoStartNext = (completedMode == TimerMode.FOCUS && prefAutoStartBreaks) ||
                            ((completedMode == TimerMode.SHORT_BREAK || completedMode == TimerMode.LONG_BREAK) && prefAutoStartFocus)

        // A finished focus auto-starts only with autoStartBreaks; a finished break auto-starts
        // only with autoStartFocus. startOrResume sees IDLE and starts the new mode.
        if (autoStartNext) {
            startOrResume()
        }
    }

    private fun advanceToNextMode(wasCompleted: Boolean) {
        val currentMode = _timerMode.value
        if (currentMode == TimerMode.FOCUS) {
            // Transition to Break
            val currentCount = _cycleCount.value + if (wasCompleted) 1 else 0
            _cycleCount.value = currentCount
            scope.launch {
                preferencesManager.setCycleCount(currentCount)
            }
            // With an interval of 4, counts 4, 8, 12… choose a long break and every other positive
            // count a short one; a count of 0 always gives a short break.
            _timerMode.value = if (currentCount > 0 && currentCount % prefInterval == 0) {
                TimerMode.LONG_BREAK
            } else {
                TimerMode.SHORT_BREAK
            }
        } else {
            // Return to Focus
            _timerMode.value = TimerMode.FOCUS
        }

        val nextDuration = getModeDurationMs(_timerMode.value)
        _totalDurationMillis.value = nextDuration
        _remainingMillis.value = nextDuration
        // Completion and skip reach here with COMPLETED or IDLE, and both end as IDLE; a RUNNING
        // state is left as it is.
        if (_timerState.value != TimerState.RUNNING) {
            _timerState.value = TimerState.IDLE
        }
    }

    private fun triggerAlerts() {
        if (prefVibration) {
            try {
                // Timings in ms: wait 0, buzz 450, pause 200, buzz 450; a repeat index of -1 plays
                // the pattern once.
                val timings = longArrayOf(0, 450, 200, 450)
                val effect = VibrationEffect.createWaveform(timings, -1)
                // From API 31 the vibrator comes from VibratorManager; earlier versions use the
                // Vibrator service directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    val vibratorManager = context.getSystemService(VibratorManager::class.java)
                    vibratorManager?.defaultVibrator?.vibrate(effect)
                } else {
                    @Suppress("DEPRECATION")
                    val vibrator = context.getSystemService(Vibrator::class.java)
                    vibrator?.vibrate(effect)
                }
            } catch (e: Exception) {
                // Vibration is best-effort
            }
        }

        if (prefSound) {
            try {
                // Plays the default notification sound once; if no ringtone is returned, nothing
                // plays.
                val notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                RingtoneManager.getRingtone(context, notificationUri)?.play()
            } catch (e: Exception) {
                // Sound is best-effort
            }
        }
    }

    private fun persistState() {
        // The values are read when this coroutine runs, not when persistState is called, so the
        // save does not block the caller.
        scope.launch {
            preferencesManager.saveTimerSnapshot(
                state = _timerState.value.name,
                mode = _timerMode.value.name,
                targetEndTimeMs = targetEndTimeMs,
                remainingMs = _remainingMillis.value,
                totalDurationMs = _totalDurationMillis.value,
                sessionStartMs = sessionStartTimeMs
            )
        }
    }
}
