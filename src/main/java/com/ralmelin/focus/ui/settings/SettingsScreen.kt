/*
 * Edits the stored preferences: four sliders for durations and the long-break interval, five
 * switches and three theme chips. Each control shows the value read back from PreferencesManager's
 * flows and writes through a set helper in a coroutine of the composition's scope, so the display
 * follows the store rather than the tap. SliderSetting keeps its own value only while dragging,
 * and SwitchSetting makes a whole row the toggle target.
 */
package com.ralmelin.focus.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.ralmelin.focus.data.PreferencesManager
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

@Composable
fun SettingsScreen(
    preferencesManager: PreferencesManager,
    modifier: Modifier = Modifier
) {
    val scope = rememberCoroutineScope()
    // Initial values show until the first stored value arrives; they match the defaults the
    // settings test expects on a first launch.
    val focusMinutes by preferencesManager.focusMinutes.collectAsState(25)
    val shortBreakMinutes by preferencesManager.shortBreakMinutes.collectAsState(5)
    val longBreakMinutes by preferencesManager.longBreakMinutes.collectAsState(15)
    val longBreakInterval by preferencesManager.longBreakInterval.collectAsState(4)
    val autoStartBreaks by preferencesManager.autoStartBreaks.collectAsState(false)
    val autoStartFocus by preferencesManager.autoStartFocus.collectAsState(false)
    val vibrationEnabled by preferencesManager.vibrationEnabled.collectAsState(true)
    val soundEnabled by preferencesManager.soundEnabled.collectAsState(true)
    val keepScreenOn by preferencesManager.keepScreenOn.collectAsState(false)
    val themeMode by preferencesManager.themeMode.collectAsState("system")

    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The ranges are those that data/Set*Preference.kt clamp to.
        SliderSetting("Focus", "min", focusMinutes, 1f..180f) {
            // One launch per change; leaving the screen cancels this scope and any write still
            // running in it.
            scope.launch { setFocusMinutes(preferencesManager, it) }
        }
        SliderSetting("Short break", "min", shortBreakMinutes, 1f..60f) {
            scope.launch { setShortBreakMinutes(preferencesManager, it) }
        }
        SliderSetting("Long break", "min", longBreakMinutes, 1f..120f) {
            scope.launch { setLongBreakMinutes(preferencesManager, it) }
        }
        SliderSetting("Long break every", "focus sessions", longBreakInterval, 2f..12f) {
            scope.launch { setLongBreakInterval(preferencesManager, it) }
        }
        SwitchSetting("Auto-start breaks", autoStartBreaks) {
            scope.launch { setAutoStartBreaks(preferencesManager, it) }
        }
        SwitchSetting("Auto-start focus", autoStartFocus) {
            scope.launch { setAutoStartFocus(preferencesManager, it) }
        }
        SwitchSetting("Vibration", vibrationEnabled) {
            scope.launch { setVibrationEnabled(preferencesManager, it) }
        }
        SwitchSetting("Sound", soundEnabled) {
            scope.launch { setSoundEnabled(preferencesManager, it) }
        }
        SwitchSetting("Keep screen on", keepScreenOn) {
            scope.launch { setKeepScreenOn(preferencesManager, it) }
        }
        Text("Theme", style = MaterialTheme.typography.titleMedium)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The stored strings are "system", "light" and "dark", the values MainActivity's theme
            // choice checks; the chip for the stored one is selected.
            listOf("system" to "System", "light" to "Light", "dark" to "Dark").forEach { (mode, label) ->
                FilterChip(
                    selected = themeMode == mode,
                    onClick = { scope.launch { applyThemeMode(preferencesManager, mode) } },
                    label = { Text(label) }
                )
            }
        }
    }
}

/** The slider follows the finger and stores its value once it is let go. */
@Composable
private fun SliderSetting(
    title: String,
    unit: String,
    value: Int,
    range: ClosedFloatingPointRange<Float>,
    onValueChosen: (Float) -> Unit
) {
    // Keyed on value, so a newly stored value replaces the dragged position; without the key the
    // slider would keep its first value.
    var sliderValue by remember(value) { mutableFloatStateOf(value.toFloat()) }
    // toInt is exact here, since onValueChange keeps whole numbers.
    Text("$title: ${sliderValue.toInt()} $unit", style = MaterialTheme.typography.titleMedium)
    // steps counts the stops between the ends: 1f..180f gives 178, so the slider lands on each
    // whole number from 1 to 180, and 2f..12f gives 9 for 2 to 12. A drag to 49.6 shows and stores
    // 50.
    Slider(
        value = sliderValue,
        // Whole values, so that the helpers' truncation stores the value shown.
        onValueChange = { sliderValue = it.roundToInt().toFloat() },
        onValueChangeFinished = { onValueChosen(sliderValue) },
        valueRange = range,
        steps = (range.endInclusive - range.start).toInt() - 1
    )
}

@Composable
private fun SwitchSetting(title: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // The whole row toggles, so its label is part of the switch.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .toggleable(value = checked, role = Role.Switch, onValueChange = onCheckedChange),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(title, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        // With no handler of its own the Switch only draws the state, and the row's toggleable
        // merges label and state into one node, so a test finds the switch by its title.
        Switch(checked = checked, onCheckedChange = null)
    }
}
