/*
 * Stores long-break minutes clamped to 1..120, so for example 0 is saved as 1.
 */
package com.ralmelin.focus.data

import androidx.datastore.preferences.core.MutablePreferences

private fun MutablePreferences.setLongBreakMinutesPreference(minutes: Int) {
    this[PreferencesManager.KEY_LONG_BREAK] = minutes.coerceIn(1, 120)
}
