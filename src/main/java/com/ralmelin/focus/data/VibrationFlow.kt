/*
 * Exposes the vibration setting as a Boolean stream, mapping each DataStore preferences snapshot
 * through VibrationFlowCollector.
 */
package com.ralmelin.focus.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class VibrationFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(VibrationFlowCollector(collector))
    }
}
