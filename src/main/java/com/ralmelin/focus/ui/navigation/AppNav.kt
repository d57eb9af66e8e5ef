/*
 * Shows the app's three top-level screens in a scaffold with a bottom navigation bar, switching
 * between them through one saved state value rather than a navigation graph. The bar builds one
 * item per Screen constant, and tapping an item sets currentScreen. The body then draws the
 * matching screen, padded by the scaffold's inner padding. Back from any other screen returns to
 * Timer.
 */
package com.ralmelin.focus.ui.navigation

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier

import com.ralmelin.focus.data.PreferencesManager
import com.ralmelin.focus.service.FocusTimerManager
import com.ralmelin.focus.ui.dashboard.DashboardScreen
import com.ralmelin.focus.ui.history.HistoryScreen
import com.ralmelin.focus.ui.settings.SettingsScreen

@Composable
fun AppNav(
    timerManager: FocusTimerManager,
    preferencesManager: PreferencesManager,
    modifier: Modifier = Modifier,
) {
    // rememberSaveable keeps the chosen tab across configuration changes, and an enum can be saved
    // directly. The app starts on TIMER.
    var currentScreen by rememberSaveable { mutableStateOf(Screen.TIMER) }

    // This handler is enabled only away from Timer, so pressing back on Timer goes to the system.
    // Elsewhere, back jumps straight to Timer and does not retrace earlier tabs.
    BackHandler(enabled = currentScreen != Screen.TIMER) {
        currentScreen = Screen.TIMER
    }

    Scaffold(
        modifier = modifier.fillMaxSize(),
        bottomBar = {
            NavigationBar {
                // Items appear in the enum's declaration order: Timer, History, Settings.
                Screen.entries.forEach { screen ->
                    val selected = screen == currentScreen
                    // The selected flag drives both the item's highlight and the choice between
                    // the filled and outlined icon.
                    NavigationBarItem(
                        selected = selected,
                        onClick = { currentScreen = screen },
                        icon = {
                            Icon(
                                imageVector = if (selected) screen.selectedIcon else screen.unselectedIcon,
                                contentDescription = screen.title,
                            )
                        },
                        label = { Text(screen.title) },
                    )
                }
            }
        },
    ) { innerPadding ->
        when (currentScreen) {
            // The when must cover every Screen constant, so adding a destination requires a branch
            // here.
            Screen.TIMER -> DashboardScreen(
                timerManager = timerManager,
                modifier = Modifier.padding(innerPadding),
            )
            // HistoryScreen gets neither manager, only the padding.
            Screen.HISTORY -> HistoryScreen(modifier = Modifier.padding(innerPadding))
            Screen.SETTINGS -> SettingsScreen(
                preferencesManager = preferencesManager,
                modifier = Modifier.padding(innerPadding),
            )
        }
    }
}
