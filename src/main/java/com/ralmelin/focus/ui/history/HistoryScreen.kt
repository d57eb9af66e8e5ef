/*
 * Shows focus figures and recorded sessions from the Room database, switching between today's
 * sessions and all of them, and deletes one or all. Every figure and the list come from DAO flows
 * collected as state, so a delete changes the screen only once those flows emit again; deletes run
 * in the composition's coroutine scope. Today means from local midnight onward.
 */
package com.ralmelin.focus.ui.history

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.ralmelin.focus.data.FocusDatabase
import com.ralmelin.focus.service.formatClock
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

@Composable
fun HistoryScreen(modifier: Modifier = Modifier) {
    // getDatabase returns the one shared instance, so calling it on each recomposition opens
    // nothing new.
    val sessionDao = FocusDatabase.getDatabase(LocalContext.current).sessionDao()
    val scope = rememberCoroutineScope()
    // Local midnight on the clock that the timer stamps its sessions with.
    val startOfDayMs = remember {
        // Computed once while the screen stays in composition, so passing midnight does not move
        // it until the screen is composed again.
        Calendar.getInstance().apply {
            timeInMillis = System.currentTimeMillis()
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
    }
    var showAll by rememberSaveable { mutableStateOf(false) }
    // Each flow is remembered so recomposition keeps collecting the same query instead of starting
    // a new one; initial values show until the first result.
    val todayCount by remember { sessionDao.getCompletedFocusCountToday(startOfDayMs) }.collectAsState(0)
    val todaySeconds by remember { sessionDao.getFocusSecondsToday(startOfDayMs) }.collectAsState(0L)
    val totalSeconds by remember { sessionDao.getTotalFocusSeconds() }.collectAsState(0L)
    // Keyed on showAll, so switching chips swaps the query and the list restarts from the empty
    // initial value.
    val sessions by remember(showAll) {
        if (showAll) sessionDao.getAllSessions() else sessionDao.getTodaySessions(startOfDayMs)
    }.collectAsState(emptyList())
    val startFormat = remember { SimpleDateFormat("MMM d, HH:mm", Locale.getDefault()) }

    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text("Focus sessions today: $todayCount", style = MaterialTheme.typography.titleMedium)
        // Seconds truncate to whole minutes: 1,500 s shows 25 min and 89 s shows 1 min.
        Text("Focus time today: ${todaySeconds / 60} min")
        Text("Focus time, all time: ${totalSeconds / 60} min")
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            FilterChip(selected = !showAll, onClick = { showAll = false }, label = { Text("Today") })
            FilterChip(selected = showAll, onClick = { showAll = true }, label = { Text("All") })
            TextButton(onClick = { scope.launch { sessionDao.deleteAll() } }) { Text("Clear all") }
        }
        if (sessions.isEmpty()) {
            Text("No sessions yet", style = MaterialTheme.typography.bodyLarge)
        }
        LazyColumn {
            // Keyed by sessionId so rows keep their identity when one above them is deleted.
            items(sessions, key = { it.sessionId }) { session ->
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text("${session.sessionType} · ${session.tag}", style = MaterialTheme.typography.titleMedium)
                        // durationSeconds times 1000L gives Long milliseconds; 1,500 s reads 25:00
                        // before the start date and time.
                        Text(
                            "${formatClock(session.durationSeconds * 1000L)} · " +
                                startFormat.format(Date(session.startedAtMs))
                        )
                    }
                    // Deletes by ID; the row goes once the query flows emit the new contents.
                    IconButton(onClick = { scope.launch { sessionDao.deleteById(session.sessionId) } }) {
                        Icon(Icons.Filled.Delete, contentDescription = "Delete session")
                    }
                }
            }
        }
    }
}
