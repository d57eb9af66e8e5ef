/*
 * Exercises the focus timer manager under Robolectric. Each test first sets preferences through
 * PreferencesManager and gets the singleton manager. It then moves the main looper's clock with
 * idleFor and checks the manager's state flows, the Room session log, posted notifications and the
 * shadow vibrator. Preference and database writes land in the background, so checks that depend on
 * them go through waitUntil instead of asserting at once. The @After hook drops the app singletons
 * so that each test's getInstance builds a fresh manager over new files.
 */
package com.ralmelin.focus

import android.app.NotificationManager
import android.os.Looper
import android.os.Vibrator
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralmelin.focus.data.FocusDatabase
import com.ralmelin.focus.data.PreferencesManager
import com.ralmelin.focus.model.SessionRecord
import com.ralmelin.focus.model.TimerMode
import com.ralmelin.focus.model.TimerState
import com.ralmelin.focus.service.FocusTimerManager
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystem

/**
 * Runs on Robolectric with the app's own package instrumented, so the app's time calls go to
 * ShadowSystem, the clock that idleFor advances.
 */
@RunWith(AndroidJUnit4::class)
@Config(instrumentedPackages = ["com.ralmelin.focus"])
class FocusTimerManagerTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val preferences = PreferencesManager(context)

    @After
    fun tearDown() = resetAppSingletons()

    /**
     * Applies the given preference changes before getInstance, so the new manager reads them at
     * start. It then waits until totalDurationMillis equals the stored focus minutes times 60_000
     * (1 minute gives 60_000), which shows the manager has loaded its settings before any start
     * call.
     */
    private fun startedManager(setUp: suspend PreferencesManager.() -> Unit = {}): FocusTimerManager {
        runBlocking { preferences.setUp() }
        return FocusTimerManager.getInstance(context).also { manager ->
            waitUntil { manager.totalDurationMillis.value == runBlocking { preferences.focusMinutes.first() } * 60_000L }
        }
    }

    /**
     * Returns the last pattern handed to the shadow vibrator as a list, or null if nothing
     * vibrated.
     */
    private fun vibration() = shadowOf(context.getSystemService(Vibrator::class.java)).pattern?.toList()

    /**
     * Advances the main looper's virtual clock and runs the timer's tasks that fall due on the
     * way; 61 seconds carries a one-minute session one second past its end.
     */
    private fun runFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * Polls the session table until it holds exactly count rows; the rows read in the last round
     * are kept in the captured var, so the caller gets the list that met the condition.
     */
    private fun sessions(count: Int): List<SessionRecord> {
        val dao = FocusDatabase.getDatabase(context).sessionDao()
        var rows = emptyList<SessionRecord>()
        waitUntil { rows = runBlocking { dao.getAllSessions().first() }; rows.size == count }
        return rows
    }

    @Test
    fun finishedFocusIsLoggedAlertedAndFollowedByShortBreak() {
        val manager = startedManager { setFocusMinutes(1) }
        manager.setTag("Thesis")
        // Waits for the tag write to read back before starting, so the finished session is
        // expected to carry it.
        waitUntil { runBlocking { preferences.activeTag.first() } == "Thesis" }
        manager.startOrResume()
        runFor(61)

        val session = sessions(1).single()
        // A one-minute focus run to its end is logged as 60 seconds, completed, not a break, and
        // tagged with the active tag.
        assertEquals(listOf("Focus", 60, true, false, "Thesis"),
            listOf(session.sessionType, session.durationSeconds, session.isCompleted, session.isBreak, session.tag))
        assertEquals(TimerMode.SHORT_BREAK, manager.timerMode.value)
        assertEquals(TimerState.IDLE, manager.timerState.value)
        val posted = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(listOf("Focus finished"), posted.map { it.extras.getString("android.title") })
        assertEquals(listOf(0L, 450L, 200L, 450L), vibration())
        // The count is stored too; until the write is read back the manager may show the old one.
        waitUntil { runBlocking { preferences.cycleCount.first() } == 1 && manager.cycleCount.value == 1 }
    }

    @Test
    fun everyIntervalthFocusGivesLongBreakAndAutoStartFollowsSettings() {
        // With an interval of 2 and auto-start breaks on, the first focus leads to a running short
        // break. That break ends in an idle focus because auto-start focus is off, and the second
        // focus reaches the interval, so a long break follows and runs.
        val manager = startedManager {
            setFocusMinutes(1); setShortBreakMinutes(1); setLongBreakInterval(2); setAutoStartBreaks(true)
            setVibrationEnabled(false)
        }
        manager.startOrResume()
        runFor(61)
        // Auto-start breaks: the short break runs by itself; auto-start focus is off.
        assertEquals(TimerMode.SHORT_BREAK to TimerState.RUNNING, manager.timerMode.value to manager.timerState.value)
        runFor(61)
        assertEquals(TimerMode.FOCUS to TimerState.IDLE, manager.timerMode.value to manager.timerState.value)
        manager.startOrResume()
        runFor(61)
        assertEquals(TimerMode.LONG_BREAK to TimerState.RUNNING, manager.timerMode.value to manager.timerState.value)
        // Vibration was turned off in the settings, so the vibrator never received a pattern.
        assertEquals(null, vibration())
        // Only the break row is flagged isBreak; both focus rows are not.
        assertEquals(listOf("Focus" to false, "Short Break" to true, "Focus" to false),
            sessions(3).reversed().map { it.sessionType to it.isBreak })

        // A skipped focus session is not counted: the count stays at the interval, so a long break again.
        waitUntil { runBlocking { preferences.cycleCount.first() } == 2 && manager.cycleCount.value == 2 }
        // The first skip leaves the running long break for focus; the second skips that focus
        // before it completes.
        manager.skip()
        manager.skip()
        assertEquals(TimerMode.LONG_BREAK to 2, manager.timerMode.value to manager.cycleCount.value)
    }

    @Test
    fun savedTimerIsRestoredAtStart() {
        runBlocking { preferences.setFocusMinutes(30) }
        // Drops the manager singleton and, if a state is given, stores a FOCUS snapshot with a
        // 1_800_000 ms total and a start of 1_000. It then builds a new manager and waits until
        // that manager matches.
        fun restarted(state: String?, targetEndTimeMs: Long = 0, remainingMs: Long = 0, until: (FocusTimerManager) -> Boolean) {
            restartTimerManager()
            if (state != null) {
                runBlocking { preferences.saveTimerSnapshot(state, "FOCUS", targetEndTimeMs, remainingMs, 1_800_000, 1_000) }
            }
            FocusTimerManager.getInstance(context).let { waitUntil { until(it) } }
        }
        // The app's clock, which idleFor moves.
        val now = ShadowSystem.currentTimeMillis()

        // Nothing saved: an idle focus timer of the configured length.
        restarted(null) { it.timerState.value == TimerState.IDLE && it.remainingMillis.value == 1_800_000L }
        restarted("PAUSED", remainingMs = 600_000) {
            it.timerState.value == TimerState.PAUSED && it.remainingMillis.value == 600_000L
        }
        restarted("COMPLETED") { it.timerState.value == TimerState.COMPLETED && it.remainingMillis.value == 0L }
        // The exact 300_000 holds because waitUntil's idle() runs due tasks without moving the app
        // clock, so no time passes between the save and the restore.
        restarted("RUNNING", targetEndTimeMs = now + 300_000) {
            it.timerState.value == TimerState.RUNNING && it.remainingMillis.value == 300_000L
        }
        // Ran out while the app was closed: recorded from the saved start, then the break is next.
        restarted("RUNNING", targetEndTimeMs = now - 1) { it.timerMode.value == TimerMode.SHORT_BREAK }
        // The session is logged from the snapshot, with the saved start of 1_000 and the 1_800_000
        // ms total as 1800 seconds, not from the moment of the restore.
        assertEquals(1_000L to 1800, sessions(1).single().let { it.startedAtMs to it.durationSeconds })
    }
}
