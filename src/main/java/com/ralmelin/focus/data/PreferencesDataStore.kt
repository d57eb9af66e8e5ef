package com.ralmelin.focus.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** The app's preferences, one DataStore per process. */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "focus_preferences")
