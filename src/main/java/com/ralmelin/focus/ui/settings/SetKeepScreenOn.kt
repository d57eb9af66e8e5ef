/*
 * Forwards the keep-screen-on flag unchanged; as a suspend function it needs a coroutine.
 */
package com.ralmelin.focus.ui.settings

import com.ralmelin.focus.data.PreferencesManager

suspend fun setKeepScreenOn(preferencesManager: PreferencesManager, enabled: Boolean) = preferencesManager.setKeepScreenOn(enabled)
