package com.ralmelin.focus.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class CycleCountFlowCollector<T>(private val collector: FlowCollector<Int>): FlowCollector<T> {
    override suspend fun emit(value: T) {
        val it = value as Preferences
        // A missing cycle count reads as 0, indistinguishable from a stored zero.
        val _tmp: Int = it.get<Int>(PreferencesManager.KEY_CYCLE_COUNT) ?: 0
        collector.emit(_tmp)
    }
}
