/*
 * Stores the auto-start-focus flag unchanged in a mutable preferences snapshot.
 */
package com.ralmelin.focus.data

import androidx.datastore.preferences.core.MutablePreferences

private fun MutablePreferences.setAutoStartFocusPreference(enabled: Boolean) {
    this[PreferencesManager.KEY_AUTO_START_FOCUS] = enabled
}
