/*
 * Room row for one recorded session; sessionId 0 lets Room assign the key on insert, and
 * startedAtMs holds wall-clock milliseconds.
 */
package com.ralmelin.focus.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "session_records")
data class SessionRecord(
    @PrimaryKey(autoGenerate = true) val sessionId: Long = 0,
    val startedAtMs: Long,
    val durationSeconds: Int,
    val sessionType: String,
    val isCompleted: Boolean,
    val isBreak: Boolean,
    val tag: String,
)
