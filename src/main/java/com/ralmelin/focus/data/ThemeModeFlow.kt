/*
 * Turns the preferences stream into theme-mode strings: each collect wraps the collector in a
 * ThemeModeFlowCollector, which does the key lookup.
 */
package com.ralmelin.focus.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Re-collects upstream per collector and emits one string per Preferences value, repeats included.
 */
class ThemeModeFlow(private val upstream: Flow<Preferences>): Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(ThemeModeFlowCollector(collector))
    }
}
