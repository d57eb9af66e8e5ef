/*
 * Reads the active-tag key from each Preferences value and emits the string downstream, suspending
 * until the downstream collector has taken it.
 */
package com.ralmelin.focus.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ActiveTagFlowCollector(private val collector: FlowCollector<String>): FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unset active tag falls back to "Deep Work".
        collector.emit(value[PreferencesManager.KEY_ACTIVE_TAG] ?: "Deep Work")
    }
}
