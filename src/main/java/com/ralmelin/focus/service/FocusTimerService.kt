/*
 * Formats time left and drives the timer's notifications. The service's only work is to post the
 * ongoing notification when started and remove it when destroyed; the companion functions start
 * and stop it, refresh the notification, and post a separate one when a mode finishes. Every
 * notification is built from FocusTimerManager's state values at the moment of the call, so update
 * shows whatever the manager holds when it runs.
 */
package com.ralmelin.focus.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.ralmelin.focus.MainActivity
import com.ralmelin.focus.R
import com.ralmelin.focus.model.TimerMode
import com.ralmelin.focus.model.TimerState

/** Time left as mm:ss, partial seconds rounded up so a fresh 25 minutes reads 25:00. */
fun formatClock(millis: Long): String {
    // Adding 999 before dividing rounds up: 1,439,500 ms gives 1,440 s, 24:00, and 1 ms gives
    // 00:01. Minutes do not wrap into hours, so 3,600,000 ms reads 60:00.
    val seconds = (millis + 999) / 1000
    return "%02d:%02d".format(seconds / 60, seconds % 60)
}

/**
 * Foreground service that keeps the app alive while a timer runs, with an ongoing notification of
 * the current mode and time left.
 */
class FocusTimerService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * startForegroundService obliges the service to call startForeground soon after starting,
     * which each start command does; START_NOT_STICKY keeps the system from restarting the service
     * after killing it.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForeground(TIMER_NOTIFICATION_ID, timerNotification(this))
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        stopForeground(STOP_FOREGROUND_REMOVE)
        super.onDestroy()
    }

    companion object {
        private const val CHANNEL_ID = "focus_timer"
        private const val TIMER_NOTIFICATION_ID = 1
        private const val COMPLETION_NOTIFICATION_ID = 2

        fun start(context: Context) {
            ContextCompat.startForegroundService(context, Intent(context, FocusTimerService::class.java))
        }

        fun update(context: Context) {
            val state = FocusTimerManager.getInstance(context).timerState.value
            // Other states post nothing, so an idle or finished timer does not bring the ongoing
            // notification back; posting under the same ID replaces the shown one in place.
            if (state == TimerState.RUNNING || state == TimerState.PAUSED) {
                notificationManager(context).notify(TIMER_NOTIFICATION_ID, timerNotification(context))
            }
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, FocusTimerService::class.java))
            // update may have posted the notification without the service, e.g. for a restored pause.
            notificationManager(context).cancel(TIMER_NOTIFICATION_ID)
        }

        fun notifyCompletion(context: Context, mode: TimerMode) {
            // Uses its own ID, so stop's cancel and later timer updates leave it shown; tapping it
            // opens the app and dismisses it.
            val notification = builder(context)
                .setContentTitle("${mode.label} finished")
                .setAutoCancel(true)
                .build()
            notificationManager(context).notify(COMPLETION_NOTIFICATION_ID, notification)
        }

        private fun notificationManager(context: Context) =
            context.getSystemService(NotificationManager::class.java)!!

        private fun builder(context: Context): NotificationCompat.Builder {
            // Creating the channel again changes nothing. Low importance: the timer's own alerts
            // follow the vibration and sound settings.
            notificationManager(context).createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Focus timer", NotificationManager.IMPORTANCE_LOW)
            )
            // Immutable, since nothing is filled into the intent when it is sent; with request
            // code 0 every notification built here shares one PendingIntent.
            val openApp = PendingIntent.getActivity(
                context, 0, Intent(context, MainActivity::class.java), PendingIntent.FLAG_IMMUTABLE
            )
            return NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher_monochrome)
                .setContentIntent(openApp)
        }

        private fun timerNotification(context: Context): Notification {
            val timerManager = FocusTimerManager.getInstance(context)
            // With 90,000 ms left the text reads "01:30 left", or "01:30 left (paused)" when not
            // running.
            val remaining = timerManager.remainingMillis.value
            val running = timerManager.timerState.value == TimerState.RUNNING
            // While running, the chronometer counts down to the end; paused, the text stays fixed.
            return builder(context)
                .setContentTitle(timerManager.timerMode.value.label)
                .setContentText("${formatClock(remaining)} left" + if (running) "" else " (paused)")
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setWhen(System.currentTimeMillis() + remaining)
                .setShowWhen(running)
                .setUsesChronometer(running)
                .setChronometerCountDown(running)
                .build()
        }
    }
}
