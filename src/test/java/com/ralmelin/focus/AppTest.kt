/*
 * Drives MainActivity end to end under Robolectric with a Compose rule: navigation, the timer's
 * clock, tags reaching stored sessions, history figures and deletes, stored settings, and theme
 * and window flags. Tests advance time by idling the main looper, which moves the clock the timer
 * reads, and check results through screen text, preference flows and the DAO. resetAppSingletons
 * runs after each test.
 */
package com.ralmelin.focus

import android.os.Looper
import android.view.WindowManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralmelin.focus.data.FocusDatabase
import com.ralmelin.focus.data.PreferencesManager
import com.ralmelin.focus.model.SessionRecord
import java.lang.reflect.Modifier
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystem

/**
 * Instrumenting the app's package makes its System.currentTimeMillis calls read Robolectric's
 * clock, which runFor advances; the qualifier fixes the screen size.
 */
@RunWith(AndroidJUnit4::class)
@Config(instrumentedPackages = ["com.ralmelin.focus"], qualifiers = "w411dp-h891dp")
class AppTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val activity get() = rule.activity
    /**
     * A getter, so each use builds a PreferencesManager over the current activity.
     */
    private val preferences get() = PreferencesManager(activity)
    private val sessionDao get() = FocusDatabase.getDatabase(activity).sessionDao()

    @After
    fun tearDown() = resetAppSingletons()

    private fun shows(text: String) = rule.onNodeWithText(text).assertExists()
    private fun click(text: String) = rule.onNodeWithText(text).performClick()
    private fun pressBack() = rule.runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }
    private fun waitFor(condition: () -> Boolean) = rule.waitUntil(5_000, condition)
    /**
     * Idling the main looper for the duration advances Robolectric's clock and runs due tasks;
     * waitForIdle then lets Compose recompose.
     */
    private fun runFor(millis: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        rule.waitForIdle()
    }
    /**
     * The first text of every node containing the substring, in tree order.
     */
    private fun texts(containing: String) = rule.onAllNodes(hasText(containing, substring = true))
        .fetchSemanticsNodes().map { it.config[SemanticsProperties.Text].first().text }

    @Test
    fun launcherShowsTimerTabAndBackReturnsToIt() {
        val launcher = activity.packageManager.getLaunchIntentForPackage(activity.packageName)!!
        assertEquals(MainActivity::class.java.name, launcher.component!!.className)
        assertEquals(R.style.Theme_App, activity.themeResId)
        // Besides the launcher and theme, every static R field must name the resource its ID
        // resolves to, with dots in entry names written as underscores.
        for (type in R::class.java.declaredClasses) {
            for (field in type.fields.filter { Modifier.isStatic(it.modifiers) }) {
                val id = field.getInt(null)
                assertEquals("${type.simpleName}/${field.name}",
                    activity.resources.getResourceTypeName(id) + "/" +
                        activity.resources.getResourceEntryName(id).replace('.', '_'))
            }
        }

        // Starts on the timer tab with the 25-minute default; back from History or Settings
        // returns to it.
        listOf("Timer", "History", "Settings", "25:00", "Start").forEach(::shows)
        click("History")
        shows("No sessions yet")
        pressBack()
        shows("25:00")
        click("Settings")
        shows("Focus: 25 min")
        pressBack()
        shows("Start")
    }

    @Test
    fun timerRunsPausesResumesAdjustsSkipsAndResets() {
        click("Start")
        // 60.5 s off 1,500,000 ms leaves 1,439,500 ms, which rounds up to 24:00; paused, ten more
        // seconds change nothing.
        runFor(60_500)
        shows("24:00")
        click("Pause")
        runFor(10_000)
        shows("24:00")
        // 1,439,500 of 1,500,000 is 0.9597, inside the accepted 0.955 to 0.965.
        rule.onNode(SemanticsMatcher("progress 96%") {
            it.config.getOrElseNullable(SemanticsProperties.ProgressBarRangeInfo) { null }?.current?.let { p -> p in 0.955f..0.965f } == true
        }).assertExists()
        // Adding 5 minutes gives 1,739,500 ms, 29:00; taking one off gives 28:00, and a second of
        // running then leaves 1,678,500 ms, 27:59.
        click("+5m")
        shows("29:00")
        click("-1m")
        shows("28:00")
        click("Resume")
        runFor(1_000)
        shows("27:59")
        click("Reset")
        shows("25:00")
        shows("Start")

        click("Short Break")
        shows("05:00")
        click("-5m")
        shows("00:10")
        // The assertion expects starting from idle to bring back the full 05:00 rather than the
        // adjusted 00:10.
        click("Start")
        shows("05:00")
        // Running, the time left is cut to 10 s as well, and counts down from there.
        click("-5m")
        // 10 s less 1.2 s leaves 8,800 ms, which rounds up to 00:09.
        runFor(1_200)
        shows("00:09")
        // After a break comes focus; a skipped running timer stops.
        click("Skip")
        shows("25:00")
        shows("Start")
    }

    @Test
    fun typedTagIsRecordedWithTheFinishedSession() {
        // A one-minute focus lets 61 s of idling finish the session.
        runBlocking { preferences.setFocusMinutes(1) }
        waitFor { texts("01:00").isNotEmpty() }
        rule.onNode(hasSetTextAction()).performTextInput("Thesis")
        waitFor { runBlocking { preferences.activeTag.first() } == "Thesis" }
        click("Start")
        runFor(61_000)
        waitFor { texts("Focus sessions completed: 1").isNotEmpty() }
        waitFor { runBlocking { sessionDao.getAllSessions().first() }.singleOrNull()?.tag == "Thesis" }
        click("History")
        // History titles a session as its type label and tag joined by " · ".
        waitFor { texts("Focus · Thesis").isNotEmpty() }
        shows("Focus sessions today: 1")
    }

    @Test
    fun historyShowsFiguresAndDeletesSessions() {
        // The app's clock, so that its start of day applies to these.
        val now = ShadowSystem.currentTimeMillis()
        runBlocking {
            // Two days back, 3,000 s: outside today but part of the all-time total.
            sessionDao.insert(SessionRecord(0, now - 2 * 86_400_000, 3000, "Focus", true, false, "Old"))
            sessionDao.insert(SessionRecord(0, now, 1500, "Focus", true, false, "Write"))
            // A break one millisecond later, 300 s: an all-time figure of 75 min, from 3,000 +
            // 1,500 s, shows breaks are not counted.
            sessionDao.insert(SessionRecord(0, now + 1, 300, "Short Break", true, true, ""))
        }
        click("History")
        waitFor { texts("Focus time, all time: 75 min").isNotEmpty() }
        listOf("Focus sessions today: 1", "Focus time today: 25 min").forEach(::shows)
        // Dropping texts with a colon removes the duration lines, leaving titles newest first.
        assertEquals(listOf("Short Break · ", "Focus · Write"), texts(" · ").filter { ":" !in it })

        click("All")
        waitFor { texts(" · Old").isNotEmpty() }
        // In the All list, newest first, index 1 is the Write session, so today's figures fall to
        // zero and the total to 50 min.
        rule.onAllNodesWithContentDescription("Delete session")[1].performClick()
        waitFor { texts("Focus time, all time: 50 min").isNotEmpty() }
        listOf("Focus sessions today: 0", "Focus time today: 0 min").forEach(::shows)
        assertEquals(listOf("Short Break · ", "Focus · Old"), texts(" · ").filter { ":" !in it })

        click("Clear all")
        waitFor { texts("No sessions yet").isNotEmpty() }
        shows("Focus time, all time: 0 min")
    }

    @Test
    fun settingsShowDefaultsAndAreStored() {
        click("Settings")
        listOf("Focus: 25 min", "Short break: 5 min", "Long break: 15 min", "Long break every: 4 focus sessions")
            .forEach(::shows)
        listOf("Auto-start breaks", "Auto-start focus", "Keep screen on").forEach { rule.onNodeWithText(it).assertIsOff() }
        listOf("Vibration", "Sound").forEach { rule.onNodeWithText(it).assertIsOn() }
        rule.onNodeWithText("System").assertIsSelected()

        // Sets the first slider, Focus, to 50 directly; the wait below shows the value reached the
        // store.
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))[0]
            .performSemanticsAction(SemanticsActions.SetProgress) { it(50f) }
        click("Auto-start breaks")
        click("Sound")
        shows("Focus: 50 min")
        waitFor {
            runBlocking { preferences.run { focusMinutes.first() == 50 && autoStartBreaks.first() && !soundEnabled.first() } }
        }
        click("Timer")
        waitFor { texts("50:00").isNotEmpty() }
    }

    @Test
    fun themeAndKeepScreenOnApplyToTheWindow() {
        // Infix and binds tighter than !=, so this tests the flag bit.
        fun keepsScreenOn() = activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0
        // Text on the background takes the scheme's onBackground colour.
        fun textColor(): Color {
            val layouts = mutableListOf<TextLayoutResult>()
            rule.onNodeWithText("Theme").fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
            return layouts.single().layoutInput.style.color
        }
        click("Settings")
        // Under the system default the light colour applies; choosing Dark switches the
        // onBackground colour the Theme label uses.
        assertEquals(Color(0xFF1F1B19), textColor())
        click("Keep screen on")
        waitFor { keepsScreenOn() }
        click("Keep screen on")
        waitFor { !keepsScreenOn() }
        click("Dark")
        waitFor { textColor() == Color(0xFFE4E5E8) }
    }
}
