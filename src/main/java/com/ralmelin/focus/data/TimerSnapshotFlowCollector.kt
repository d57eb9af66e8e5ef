package com.ralmelin.focus.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class TimerSnapshotFlowCollector<T>(private val collector: FlowCollector<TimerSnapshot>):
        FlowCollector<T> {
    override suspend fun emit(value: T) {
        val it = value as Preferences
        // Arguments are positional and must match TimerSnapshot's constructor order. Each missing
        // key defaults on its own: "IDLE", "FOCUS", and 0L for all four times.
        val _tmp: TimerSnapshot = TimerSnapshot(it.get<String>(PreferencesManager.KEY_TIMER_STATE) ?: "IDLE", it.get<String>(PreferencesManager.KEY_TIMER_MODE)
                ?: "FOCUS", it.get<Long>(PreferencesManager.KEY_TARGET_END_TIME_MS) ?: 0L, it.get<Long>(PreferencesManager.KEY_REMAINING_MS)
                ?: 0L, it.get<Long>(PreferencesManager.KEY_TOTAL_DURATION_MS) ?: 0L, it.get<Long>(PreferencesManager.KEY_SESSION_START_MS)
                ?: 0L)
        collector.emit(_tmp)
    }
}
