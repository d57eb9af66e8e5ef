/*
 * Sets short-break minutes; toInt drops the fraction, so 5.9 sends 5.
 */
package com.ralmelin.focus.ui.settings

import com.ralmelin.focus.data.PreferencesManager

suspend fun setShortBreakMinutes(preferencesManager: PreferencesManager, value: Float) = preferencesManager.setShortBreakMinutes(value.toInt())
