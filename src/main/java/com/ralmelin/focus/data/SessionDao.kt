/*
 * Room data access for session_records: writes are suspend calls, reads return Flows that emit
 * again when the table changes, and the today-queries take the caller's start-of-day time in
 * milliseconds.
 */
package com.ralmelin.focus.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import com.ralmelin.focus.model.SessionRecord
import kotlinx.coroutines.flow.Flow

/**
 * The stats queries filter differently. The completed count needs sessionType 'Focus', completion
 * and no break. The two sums only exclude breaks, so unfinished sessions count too. COALESCE gives
 * 0 when no rows match.
 */
@Dao
interface SessionDao {

    //insert
    @Insert
    suspend fun insert(session: SessionRecord): Long

    //delete
    @Delete
    suspend fun delete(session: SessionRecord)

    /**
     * Deletes by key without needing the full record. An id with no row deletes nothing.
     */
    @Query( "DELETE FROM session_records WHERE sessionId = :id")
    suspend fun deleteById(id: Long)

    //delete all
    @Query("DELETE FROM session_records")
    suspend fun deleteAll()

    // get all sessions, latest first
    @Query("SELECT * FROM session_records ORDER BY startedAtMs DESC")
    fun  getAllSessions(): Flow<List<SessionRecord>>

    //get today's session
    @Query("SELECT * FROM session_records WHERE startedAtMs >= :startOfDayMs ORDER BY startedAtMs DESC")
    fun getTodaySessions(startOfDayMs: Long) :Flow<List<SessionRecord>>


    //get today's completed focus session
    @Query("SELECT COUNT(*) FROM session_records WHERE sessionType = 'Focus' AND isCompleted = 1 AND isBreak = 0 AND startedAtMs >= :startOfDayMs")
    fun getCompletedFocusCountToday(startOfDayMs: Long) : Flow<Int>

    //get today's focus total seconds
    @Query("SELECT COALESCE(SUM(durationSeconds), 0) FROM session_records WHERE isBreak = 0 AND startedAtMs >= :startOfDayMs")
    fun getFocusSecondsToday(startOfDayMs: Long) : Flow<Long>

    //get all time focus total seconds
    @Query("SELECT COALESCE(SUM(durationSeconds), 0) FROM session_records WHERE isBreak = 0")
    fun getTotalFocusSeconds(): Flow<Long>
}
