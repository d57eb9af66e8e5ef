package com.ralmelin.focus.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/** Maps each Preferences snapshot to the focus duration, defaulting to 25 minutes. */
fun FocusDurationCollector(collector: FlowCollector<Int>): FlowCollector<Preferences> = FlowCollector { prefs ->
    val duration = prefs[PreferencesManager.KEY_FOCUS_DURATION] ?: 25
    // A missing key falls back to 25, and every snapshot emits, even unchanged ones.
    collector.emit(duration)
}
