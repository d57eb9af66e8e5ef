/*
 * Holds a timer's state and mode as strings, plus its millisecond timing values.
 */
package com.ralmelin.focus.data

data class TimerSnapshot(
    val state: String,
    val mode: String,
    val targetEndTimeMs: Long,
    val remainingMs: Long,
    val totalDurationMs: Long,
    val sessionStartMs: Long,
)
