/*
 * Sets the long-break interval; toInt truncates toward zero, so 4.9 becomes 4.
 */
package com.ralmelin.focus.ui.settings

import com.ralmelin.focus.data.PreferencesManager

suspend fun setLongBreakInterval(preferencesManager: PreferencesManager, value: Float) = preferencesManager.setLongBreakInterval(value.toInt())
