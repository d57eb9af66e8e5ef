/*
 * Stores the keep-screen-on flag unchanged in a mutable preferences snapshot.
 */
package com.ralmelin.focus.data

import androidx.datastore.preferences.core.MutablePreferences

private fun MutablePreferences.setKeepScreenOnPreference(enabled: Boolean) {
    this[PreferencesManager.KEY_KEEP_SCREEN_ON] = enabled
}
