/*
 * Stores the long-break interval clamped to 2..12, so for example 1 is saved as 2.
 */
package com.ralmelin.focus.data

import androidx.datastore.preferences.core.MutablePreferences

private fun MutablePreferences.setLongBreakIntervalPreference(count: Int) {
    this[PreferencesManager.KEY_LONG_BREAK_INTERVAL] = count.coerceIn(2, 12)
}
