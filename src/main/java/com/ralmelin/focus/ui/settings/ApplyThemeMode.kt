/*
 * Passes the chosen theme mode string unchanged to PreferencesManager.setThemeMode, suspending
 * until that call returns.
 */
package com.ralmelin.focus.ui.settings

import com.ralmelin.focus.data.PreferencesManager

internal suspend fun applyThemeMode(manager: PreferencesManager, mode: String) {
    manager.setThemeMode(mode)
}
