/*
 * Builds one TimerSnapshot from the six timer keys in each Preferences value and forwards it,
 * suspending until downstream has taken it. A store holding none of these keys still yields a
 * complete snapshot rather than nothing, so collectors always receive a usable value.
 */
package com.ralmelin.focus.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class TimerSnapshotFlowCollector(private val collector: FlowCollector<TimerSnapshot>):
        FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Arguments are positional and must match TimerSnapshot's constructor order. Each missing
        // key defaults on its own: "IDLE", "FOCUS", and 0L for all four times.
        collector.emit(TimerSnapshot(value[PreferencesManager.KEY_TIMER_STATE] ?: "IDLE", value[PreferencesManager.KEY_TIMER_MODE]
                ?: "FOCUS", value[PreferencesManager.KEY_TARGET_END_TIME_MS] ?: 0L, value[PreferencesManager.KEY_REMAINING_MS]
                ?: 0L, value[PreferencesManager.KEY_TOTAL_DURATION_MS] ?: 0L, value[PreferencesManager.KEY_SESSION_START_MS]
                ?: 0L))
    }
}
