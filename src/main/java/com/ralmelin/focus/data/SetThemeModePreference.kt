/*
 * Stores the theme mode string as given, without any validation.
 */
package com.ralmelin.focus.data

import androidx.datastore.preferences.core.MutablePreferences

private fun MutablePreferences.setThemeModePreference(mode: String) {
    this[PreferencesManager.KEY_THEME_MODE] = mode
}
