/*
 * Stores focus minutes clamped to 1..180, so for example 200 is saved as 180.
 */
package com.ralmelin.focus.data

import androidx.datastore.preferences.core.MutablePreferences

private fun MutablePreferences.setFocusMinutesPreference(minutes: Int) {
    this[PreferencesManager.KEY_FOCUS_DURATION] = minutes.coerceIn(1, 180)
}
