/*
 * Sets long-break minutes, truncating the Float toward zero: 15.8 becomes 15.
 */
package com.ralmelin.focus.ui.settings

import com.ralmelin.focus.data.PreferencesManager

suspend fun setLongBreakMinutes(preferencesManager: PreferencesManager, value: Float) = preferencesManager.setLongBreakMinutes(value.toInt())
