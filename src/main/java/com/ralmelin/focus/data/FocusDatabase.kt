/*
 * Room database holding the session_records table, reached through sessionDao. getDatabase builds
 * it once per process from the application context, using double-checked locking on a volatile
 * field so concurrent first calls share one instance.
 */
package com.ralmelin.focus.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.ralmelin.focus.model.SessionRecord

@Database(entities = [SessionRecord::class], version = 1, exportSchema = false)
abstract class FocusDatabase : RoomDatabase() {
    abstract fun sessionDao(): SessionDao

    companion object {
        @Volatile
        private var INSTANCE: FocusDatabase? = null

        fun getDatabase(context: Context): FocusDatabase {
            return INSTANCE ?: synchronized(this) {
                val instance = INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    FocusDatabase::class.java,
                    "focus_database",
                ).build()
                INSTANCE = instance
                instance
            }
        }
    }
}
