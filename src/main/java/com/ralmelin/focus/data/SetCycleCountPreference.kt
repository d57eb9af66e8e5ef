/*
 * Stores the cycle count unchanged, with no range limit, in mutable preferences.
 */
package com.ralmelin.focus.data

import androidx.datastore.preferences.core.MutablePreferences

private fun MutablePreferences.setCycleCountPreference(count: Int) {
    this[PreferencesManager.KEY_CYCLE_COUNT] = count
}
