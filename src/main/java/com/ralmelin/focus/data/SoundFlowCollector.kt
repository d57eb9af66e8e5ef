/*
 * Reads the sound flag from each preferences snapshot and forwards it downstream.
 */
package com.ralmelin.focus.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SoundFlowCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unset key emits true.
        collector.emit(value[PreferencesManager.KEY_SOUND] ?: true)
    }
}
