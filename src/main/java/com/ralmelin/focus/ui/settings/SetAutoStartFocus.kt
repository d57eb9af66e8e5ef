/*
 * Passes the auto-start-focus flag straight through; needs a coroutine to call.
 */
package com.ralmelin.focus.ui.settings

import com.ralmelin.focus.data.PreferencesManager

suspend fun setAutoStartFocus(preferencesManager: PreferencesManager, enabled: Boolean) = preferencesManager.setAutoStartFocus(enabled)
