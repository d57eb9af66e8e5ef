/*
 * Turns the preferences stream into Ints by wrapping each collector in a FocusDurationCollector
 * and collecting upstream with it; nothing is cached between collectors.
 */
package com.ralmelin.focus.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Each collect subscribes to upstream afresh, emitting one Int per Preferences value.
 */
class FocusDurationFlow(private val upstream: Flow<Preferences>): Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(FocusDurationCollector(collector))
    }
}
