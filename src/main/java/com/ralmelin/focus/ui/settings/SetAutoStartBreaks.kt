/*
 * Forwards the auto-start-breaks flag unchanged; callable only from a coroutine.
 */
package com.ralmelin.focus.ui.settings

import com.ralmelin.focus.data.PreferencesManager

suspend fun setAutoStartBreaks(preferencesManager: PreferencesManager, enabled: Boolean) = preferencesManager.setAutoStartBreaks(enabled)
