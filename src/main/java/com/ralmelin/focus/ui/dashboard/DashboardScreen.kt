/*
 * Draws the timer tab from FocusTimerManager's state flows and sends every tap straight back to
 * the manager: mode chips, start or pause, reset, skip, quick adjustments and the session tag.
 * Nothing is held locally; a control's effect appears only once the manager's flows change and the
 * screen recomposes. The ring's colour follows the mode, taken from the theme's primary, secondary
 * and tertiary colours.
 */
package com.ralmelin.focus.ui.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralmelin.focus.model.TimerMode
import com.ralmelin.focus.model.TimerState
import com.ralmelin.focus.service.FocusTimerManager
import com.ralmelin.focus.service.formatClock
import com.ralmelin.focus.ui.components.QuickAdjustBar

@Composable
fun DashboardScreen(
    timerManager: FocusTimerManager,
    modifier: Modifier = Modifier
) {
    // collectAsState without an initial value reads each state flow's current value, so the first
    // frame already shows the manager's state.
    val state by timerManager.timerState.collectAsState()
    val mode by timerManager.timerMode.collectAsState()
    val remaining by timerManager.remainingMillis.collectAsState()
    val total by timerManager.totalDurationMillis.collectAsState()
    val tag by timerManager.activeTag.collectAsState()
    val cycles by timerManager.cycleCount.collectAsState()
    val accent = when (mode) {
        TimerMode.FOCUS -> MaterialTheme.colorScheme.primary
        TimerMode.SHORT_BREAK -> MaterialTheme.colorScheme.secondary
        TimerMode.LONG_BREAK -> MaterialTheme.colorScheme.tertiary
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(vertical = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // One chip per mode in enum order; the selected chip is the mode the manager reports,
            // not the last one tapped.
            TimerMode.entries.forEach { entry ->
                FilterChip(
                    selected = entry == mode,
                    onClick = { timerManager.selectMode(entry) },
                    label = { Text(entry.label) }
                )
            }
        }
        // With 1,439,500 ms left of 1,500,000 the ring is 0.96 full; a total of 0 shows it empty,
        // and time left beyond the total keeps it at 1.
        Box(contentAlignment = Alignment.Center) {
            // Progress is the time left over the total, so the ring empties as the timer runs.
            CircularProgressIndicator(
                progress = { if (total > 0) (remaining.toFloat() / total).coerceIn(0f, 1f) else 0f },
                modifier = Modifier.size(220.dp),
                color = accent,
                strokeWidth = 8.dp
            )
            Text(formatClock(remaining), style = MaterialTheme.typography.displayMedium)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            OutlinedButton(onClick = { timerManager.reset() }) { Text("Reset") }
            // Every state but RUNNING goes to startOrResume, so IDLE and COMPLETED both show Start
            // and make the same call.
            Button(onClick = {
                if (state == TimerState.RUNNING) timerManager.pause() else timerManager.startOrResume()
            }) {
                Text(
                    when (state) {
                        TimerState.RUNNING -> "Pause"
                        TimerState.PAUSED -> "Resume"
                        else -> "Start"
                    }
                )
            }
            OutlinedButton(onClick = { timerManager.skip() }) { Text("Skip") }
        }
        // Adjustments arrive in seconds and go to adjustRemaining; the tests expect -5m on an idle
        // 05:00 break to stop at 00:10.
        QuickAdjustBar(onAdjustSeconds = { timerManager.adjustRemaining(it) })
        // Each keystroke is stored through setTag, and the field shows the tag only as it comes
        // back from activeTag.
        OutlinedTextField(
            value = tag,
            onValueChange = { timerManager.setTag(it) },
            label = { Text("Session tag") },
            singleLine = true
        )
        Text("Focus sessions completed: $cycles", style = MaterialTheme.typography.bodyLarge)
    }
}
