/*
 * Helpers shared by the Robolectric tests. Reflection clears the static INSTANCE fields behind the
 * timer manager, the Room database and the preferences DataStore delegate. waitUntil polls the
 * main looper for work finished on other threads.
 */
package com.ralmelin.focus

import android.os.Looper
import com.ralmelin.focus.data.FocusDatabase
import com.ralmelin.focus.service.FocusTimerManager
import org.robolectric.Shadows.shadowOf

/**
 * Robolectric keeps static fields from test to test while each test gets new files: the app's
 * singletons are dropped so that the next test starts the app afresh.
 */
fun resetAppSingletons() {
    restartTimerManager()
    FocusDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    // The DataStore sits behind a file-level delegate property; nulling the delegate's cached
    // instance makes the next access build a DataStore over the new test's files.
    val delegate = Class.forName("com.ralmelin.focus.data.PreferencesDataStoreKt")
        .getDeclaredField("dataStore\$delegate").apply { isAccessible = true }.get(null)
    delegate.javaClass.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(delegate, null)
}

/** The next FocusTimerManager.getInstance makes a new manager, as a new process would. */
fun restartTimerManager() {
    FocusTimerManager::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
}

/** Runs the main looper until the app's background work (DataStore, Room) makes condition true. */
fun waitUntil(condition: () -> Boolean) {
    // Up to 500 rounds with 10 ms sleeps, about five seconds of real time, before failing.
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(10)
    }
    throw AssertionError("condition not met")
}
