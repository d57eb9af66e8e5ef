/*
 * Stores short-break minutes clamped to 1..60, so for example 90 is saved as 60.
 */
package com.ralmelin.focus.data

import androidx.datastore.preferences.core.MutablePreferences

private fun MutablePreferences.setShortBreakMinutesPreference(minutes: Int) {
    this[PreferencesManager.KEY_SHORT_BREAK] = minutes.coerceIn(1, 60)
}
