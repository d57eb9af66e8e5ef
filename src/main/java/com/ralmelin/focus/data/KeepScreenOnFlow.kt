/*
 * Turns a stream of DataStore preferences into a stream of keep-screen-on flags by wrapping each
 * collector in KeepScreenOnFlowCollector.
 */
package com.ralmelin.focus.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class KeepScreenOnFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(KeepScreenOnFlowCollector(collector))
    }
}
