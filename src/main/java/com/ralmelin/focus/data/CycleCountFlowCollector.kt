/*
 * Reads the cycle-count key from each Preferences value and emits the Int downstream, once per
 * value received.
 */
package com.ralmelin.focus.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class CycleCountFlowCollector(private val collector: FlowCollector<Int>): FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing cycle count reads as 0, indistinguishable from a stored zero.
        collector.emit(value[PreferencesManager.KEY_CYCLE_COUNT] ?: 0)
    }
}
