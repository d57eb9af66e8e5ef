/*
 * Sends the sound flag as-is to the preferences manager's setter, from a coroutine.
 */
package com.ralmelin.focus.ui.settings

import com.ralmelin.focus.data.PreferencesManager

suspend fun setSoundEnabled(preferencesManager: PreferencesManager, enabled: Boolean) = preferencesManager.setSoundEnabled(enabled)
