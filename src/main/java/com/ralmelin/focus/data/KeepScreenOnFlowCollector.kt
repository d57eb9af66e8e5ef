/*
 * Maps each preferences snapshot to the keep-screen-on flag and forwards it downstream.
 */
package com.ralmelin.focus.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class KeepScreenOnFlowCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A snapshot without the key emits false.
        collector.emit(value[PreferencesManager.KEY_KEEP_SCREEN_ON] ?: false)
    }
}
