/*
 * Turns the preferences stream into TimerSnapshot values: collect wraps the collector in a
 * TimerSnapshotFlowCollector, which builds each snapshot from the timer keys.
 */
package com.ralmelin.focus.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Each collector triggers its own upstream collection, emitting one TimerSnapshot per value.
 */
class TimerSnapshotFlow(private val upstream: Flow<Preferences>):
        Flow<TimerSnapshot> {
    override suspend fun collect(collector: FlowCollector<TimerSnapshot>) {
        upstream.collect(TimerSnapshotFlowCollector(collector))
    }
}
