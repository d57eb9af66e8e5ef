/*
 * Stores the sound flag unchanged in a mutable preferences snapshot.
 */
package com.ralmelin.focus.data

import androidx.datastore.preferences.core.MutablePreferences

private fun MutablePreferences.setSoundEnabledPreference(enabled: Boolean) {
    this[PreferencesManager.KEY_SOUND] = enabled
}
