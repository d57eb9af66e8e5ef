package com.ralmelin.focus.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ThemeModeFlowCollector<T>(private val collector: FlowCollector<String>): FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The cast throws ClassCastException if upstream emits anything but Preferences.
        val it = value as Preferences
        // An absent key yields "system".
        val _tmp: String = it.get<String>(PreferencesManager.KEY_THEME_MODE) ?: "system"
        collector.emit(_tmp)
    }
}
