/*
 * Sets focus minutes, truncating the Float toward zero: 25.9 becomes 25.
 */
package com.ralmelin.focus.ui.settings

import com.ralmelin.focus.data.PreferencesManager

suspend fun setFocusMinutes(preferencesManager: PreferencesManager, value: Float) = preferencesManager.setFocusMinutes(value.toInt())
