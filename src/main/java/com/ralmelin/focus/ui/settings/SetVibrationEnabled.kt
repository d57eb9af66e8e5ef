/*
 * Sends the vibration flag as-is; only callable from a coroutine or suspend function.
 */
package com.ralmelin.focus.ui.settings

import com.ralmelin.focus.data.PreferencesManager

suspend fun setVibrationEnabled(preferencesManager: PreferencesManager, enabled: Boolean) = preferencesManager.setVibrationEnabled(enabled)
