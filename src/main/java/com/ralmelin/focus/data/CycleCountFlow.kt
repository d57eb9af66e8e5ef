/*
 * Adapts the preferences stream into cycle counts by wrapping each collector in a
 * CycleCountFlowCollector and collecting upstream with it; it holds no state.
 */
package com.ralmelin.focus.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Wraps upstream so every Preferences value becomes one cycle-count Int.
 */
class CycleCountFlow(private val upstream: Flow<Preferences>): Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(CycleCountFlowCollector(collector))
    }
}
