/*
 * Exposes the sound setting as a Boolean stream, mapping each DataStore preferences snapshot
 * through SoundFlowCollector.
 */
package com.ralmelin.focus.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SoundFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(SoundFlowCollector(collector))
    }
}
