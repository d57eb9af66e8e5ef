/*
 * Persists timer settings and the last timer run in the DataStore reached through the given
 * context. Each setting is read as a Flow that maps the stored preferences to one value, with a
 * fixed fallback when the key is absent, and is written by a suspend setter that edits that single
 * key. Six timer keys are written together by saveTimerSnapshot and read back together through
 * timerSnapshot, which yields null until a snapshot has been saved.
 */
package com.ralmelin.focus.data

import android.content.Context

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Persist user preferences and timer state using Jetpack DataStore.
 */
class PreferencesManager(private val context: Context) {

    /**
     * The string inside each key is the name stored on disk, so renaming one orphans any saved
     * value and reads fall back to the default instead.
     */
    companion object {
        val KEY_FOCUS_DURATION = intPreferencesKey("focus_duration_minutes")
        val KEY_SHORT_BREAK = intPreferencesKey("short_break_minutes")
        val KEY_LONG_BREAK = intPreferencesKey("long_break_minutes")
        val KEY_LONG_BREAK_INTERVAL = intPreferencesKey("long_break_interval")
        val KEY_AUTO_START_BREAKS = booleanPreferencesKey("auto_start_breaks")
        val KEY_AUTO_START_FOCUS = booleanPreferencesKey("auto_start_focus")
        val KEY_VIBRATION = booleanPreferencesKey("vibration_enabled")
        val KEY_SOUND = booleanPreferencesKey("sound_enabled")
        val KEY_KEEP_SCREEN_ON = booleanPreferencesKey("keep_screen_on")
        val KEY_THEME_MODE = stringPreferencesKey("theme_mode")
        val KEY_ACTIVE_TAG = stringPreferencesKey("active_tag")
        val KEY_CYCLE_COUNT = intPreferencesKey("cycle_count")
        /**
         * These six keys make up the timer snapshot and, in this class, are written only together
         * by saveTimerSnapshot.
         */
        val KEY_TIMER_STATE = stringPreferencesKey("timer_state")
        val KEY_TIMER_MODE = stringPreferencesKey("timer_mode")
        val KEY_TARGET_END_TIME_MS = longPreferencesKey("target_end_time_ms")
        val KEY_REMAINING_MS = longPreferencesKey("remaining_ms")
        val KEY_TOTAL_DURATION_MS = longPreferencesKey("total_duration_ms")
        val KEY_SESSION_START_MS = longPreferencesKey("session_start_ms")
    }

    // Missing values fall back to defaults.
    val focusMinutes: Flow<Int> = context.dataStore.data.map { it[KEY_FOCUS_DURATION] ?: 25 }
    /**
     * Each of these flows re-runs its map whenever any stored preference changes, so it can emit
     * the same value again after an unrelated setter runs.
     */
    val shortBreakMinutes: Flow<Int> = context.dataStore.data.map { it[KEY_SHORT_BREAK] ?: 5 }
    val longBreakMinutes: Flow<Int> = context.dataStore.data.map { it[KEY_LONG_BREAK] ?: 15 }
    val longBreakInterval: Flow<Int> = context.dataStore.data.map { it[KEY_LONG_BREAK_INTERVAL] ?: 4 }
    val autoStartBreaks: Flow<Boolean> = context.dataStore.data.map { it[KEY_AUTO_START_BREAKS] ?: false }
    val autoStartFocus: Flow<Boolean> = context.dataStore.data.map { it[KEY_AUTO_START_FOCUS] ?: false }
    val vibrationEnabled: Flow<Boolean> = context.dataStore.data.map { it[KEY_VIBRATION] ?: true }
    val soundEnabled: Flow<Boolean> = context.dataStore.data.map { it[KEY_SOUND] ?: true }
    val keepScreenOn: Flow<Boolean> = context.dataStore.data.map { it[KEY_KEEP_SCREEN_ON] ?: false }
    val themeMode: Flow<String> = context.dataStore.data.map { it[KEY_THEME_MODE] ?: "system" }
    val activeTag: Flow<String> = context.dataStore.data.map { it[KEY_ACTIVE_TAG] ?: "" }
    val cycleCount: Flow<Int> = context.dataStore.data.map { it[KEY_CYCLE_COUNT] ?: 0 }
    /**
     * For example, a saved state and mode with only a remaining time of 90000 read back as a
     * snapshot with 90000 remaining and 0 for the other three times.
     */
    val timerSnapshot: Flow<TimerSnapshot?> = context.dataStore.data.map { p ->
        val state = p[KEY_TIMER_STATE]
        val mode = p[KEY_TIMER_MODE]
        // Both strings must be present for a snapshot to exist; no method here removes them, so
        // once saved the flow stays non-null.
        if (state == null || mode == null) {
            null
        } else {
            TimerSnapshot(
                state,
                mode,
                p[KEY_TARGET_END_TIME_MS] ?: 0L,
                p[KEY_REMAINING_MS] ?: 0L,
                p[KEY_TOTAL_DURATION_MS] ?: 0L,
                p[KEY_SESSION_START_MS] ?: 0L,
            )
        }
    }

    /**
     * Each setter is its own edit transaction, so calling two setters in a row is two writes and
     * an observer may see the first change before the second.
     */
    suspend fun setFocusMinutes(minutes: Int) { context.dataStore.edit { it[KEY_FOCUS_DURATION] = minutes } }
    suspend fun setShortBreakMinutes(minutes: Int) { context.dataStore.edit { it[KEY_SHORT_BREAK] = minutes } }
    suspend fun setLongBreakMinutes(minutes: Int) { context.dataStore.edit { it[KEY_LONG_BREAK] = minutes } }
    suspend fun setLongBreakInterval(count: Int) { context.dataStore.edit { it[KEY_LONG_BREAK_INTERVAL] = count } }
    suspend fun setAutoStartBreaks(enabled: Boolean) { context.dataStore.edit { it[KEY_AUTO_START_BREAKS] = enabled } }
    suspend fun setAutoStartFocus(enabled: Boolean) { context.dataStore.edit { it[KEY_AUTO_START_FOCUS] = enabled } }
    suspend fun setVibrationEnabled(enabled: Boolean) { context.dataStore.edit { it[KEY_VIBRATION] = enabled } }
    suspend fun setSoundEnabled(enabled: Boolean) { context.dataStore.edit { it[KEY_SOUND] = enabled } }
    suspend fun setKeepScreenOn(enabled: Boolean) { context.dataStore.edit { it[KEY_KEEP_SCREEN_ON] = enabled } }
    suspend fun setThemeMode(mode: String) { context.dataStore.edit { it[KEY_THEME_MODE] = mode } }
    suspend fun setActiveTag(tag: String) { context.dataStore.edit { it[KEY_ACTIVE_TAG] = tag } }
    suspend fun setCycleCount(count: Int) { context.dataStore.edit { it[KEY_CYCLE_COUNT] = count } }

    /**
     * Nothing here checks that the times agree with each other or with state and mode; the
     * caller's values are stored as given.
     */
    suspend fun saveTimerSnapshot(
        state: String,
        mode: String,
        targetEndTimeMs: Long,
        remainingMs: Long,
        totalDurationMs: Long,
        sessionStartMs: Long,
    ) {
        // All six keys are set in one edit, which DataStore applies as a single transaction, so
        // readers of timerSnapshot never see a mix of old and new timer fields from one call.
        context.dataStore.edit { p ->
            p[KEY_TIMER_STATE] = state
            p[KEY_TIMER_MODE] = mode
            p[KEY_TARGET_END_TIME_MS] = targetEndTimeMs
            p[KEY_REMAINING_MS] = remainingMs
            p[KEY_TOTAL_DURATION_MS] = totalDurationMs
            p[KEY_SESSION_START_MS] = sessionStartMs
        }
    }
}
