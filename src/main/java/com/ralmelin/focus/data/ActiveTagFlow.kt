/*
 * Maps the preferences stream to the active tag: collect hands upstream the collector wrapped in
 * an ActiveTagFlowCollector, which does the key lookup.
 */
package com.ralmelin.focus.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Each upstream Preferences value emits exactly one active-tag string, unchanged values included.
 */
class ActiveTagFlow(private val upstream: Flow<Preferences>): Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(ActiveTagFlowCollector(collector))
    }
}
