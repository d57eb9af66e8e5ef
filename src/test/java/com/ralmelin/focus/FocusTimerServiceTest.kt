/*
 * Checks that the foreground service and its notification follow the timer. Starting the manager
 * asks for FocusTimerService, which Robolectric records but does not run, so the test builds the
 * service from that intent. The foreground notification shows a count-down chronometer. Pausing
 * replaces it with a still one marked paused, and reset stops the service and clears the
 * notification.
 */
package com.ralmelin.focus

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralmelin.focus.service.FocusTimerManager
import com.ralmelin.focus.service.FocusTimerService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(instrumentedPackages = ["com.ralmelin.focus"])
class FocusTimerServiceTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()

    @After
    fun tearDown() = resetAppSingletons()

    /**
     * Reads the title, the text and whether the chronometer counts down; toString turns a missing
     * text into "null" instead of throwing.
     */
    private fun Notification.texts() = listOf(
        extras.getCharSequence(Notification.EXTRA_TITLE).toString(),
        extras.getCharSequence(Notification.EXTRA_TEXT).toString(),
        extras.getBoolean(Notification.EXTRA_CHRONOMETER_COUNT_DOWN),
    )

    @Test
    fun ongoingNotificationFollowsTheTimer() {
        val manager = FocusTimerManager.getInstance(context)
        // Preferences read: the manager has started.
        waitUntil { manager.activeTag.value == "" }
        manager.startOrResume()
        val intent = shadowOf(context).nextStartedService
        assertEquals(FocusTimerService::class.java.name, intent.component!!.className)
        // Creates the service and delivers the start command with flags 0 and start id 1, after
        // which it must be in the foreground with the full 25 minutes left.
        val service = Robolectric.buildService(FocusTimerService::class.java, intent).create().startCommand(0, 1).get()
        assertEquals(listOf("Focus", "25:00 left", true), shadowOf(service).lastForegroundNotification.texts())

        manager.pause()
        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
        // Only one notification is shown after the pause, and it now reads paused with the
        // chronometer stopped.
        assertEquals(listOf("Focus", "25:00 left (paused)", false), notifications.allNotifications.single().texts())

        manager.reset()
        assertEquals(FocusTimerService::class.java.name, shadowOf(context).nextStoppedService.component!!.className)
        assertNull(notifications.allNotifications.singleOrNull())
    }
}
