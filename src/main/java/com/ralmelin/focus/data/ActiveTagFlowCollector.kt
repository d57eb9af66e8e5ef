package com.ralmelin.focus.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ActiveTagFlowCollector<T>(private val collector: FlowCollector<String>): FlowCollector<T> {
    override suspend fun emit(value: T) {
        val it = value as Preferences
        // An unset active tag falls back to "Deep Work".
        val _tmp: String = it.get<String>(PreferencesManager.KEY_ACTIVE_TAG) ?: "Deep Work"
        collector.emit(_tmp)
    }
}
