/*
 * Looks up the theme-mode key in each Preferences value and emits the string downstream, once per
 * value.
 */
package com.ralmelin.focus.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ThemeModeFlowCollector(private val collector: FlowCollector<String>): FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An absent key yields "system".
        collector.emit(value[PreferencesManager.KEY_THEME_MODE] ?: "system")
    }
}
