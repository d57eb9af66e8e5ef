/*
 * Shows a full-width row of four buttons, each passing a fixed signed second count to
 * onAdjustSeconds; the row keeps no state, so the caller decides how each offset is applied.
 */
package com.ralmelin.focus.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun QuickAdjustBar(
    onAdjustSeconds: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    // The caller's modifier comes first, then full width and 24 dp side padding are chained onto
    // it.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top
    ) {
        // Values are in seconds, so -5m sends -300, which is 5 × 60.
        OutlinedButton(onClick = { onAdjustSeconds(-300) }, shape = MaterialTheme.shapes.small) { Text("-5m") }
        OutlinedButton(onClick = { onAdjustSeconds(-60) }, shape = MaterialTheme.shapes.small) { Text("-1m") }
        OutlinedButton(onClick = { onAdjustSeconds(60) }, shape = MaterialTheme.shapes.small) { Text("+1m") }
        // Pressing -5m then +5m sends -300 and 300, which net to zero.
        OutlinedButton(onClick = { onAdjustSeconds(300) }, shape = MaterialTheme.shapes.small) { Text("+5m") }
    }
}
