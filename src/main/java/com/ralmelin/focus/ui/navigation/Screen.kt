/*
 * Lists the fixed bottom-bar destinations, each with the label and the two Material icons the
 * navigation bar shows. Declaration order sets the tab order, and the title also serves as the
 * icon's content description.
 */
package com.ralmelin.focus.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.HourglassBottom
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.outlined.History as HistoryOutlined
import androidx.compose.material.icons.outlined.HourglassBottom as HourglassBottomOutlined
import androidx.compose.material.icons.outlined.Settings as SettingsOutlined
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The filled icon is drawn when the tab is selected and the outlined one otherwise.
 */
enum class Screen(
    val title: String,
    val selectedIcon: ImageVector,
    val unselectedIcon: ImageVector,
) {
    /**
     * TIMER is where AppNav starts and where back returns.
     */
    TIMER(
        title = "Timer",
        selectedIcon = Icons.Filled.HourglassBottom,
        unselectedIcon = Icons.Outlined.HourglassBottomOutlined,
    ),
    HISTORY(
        title = "History",
        selectedIcon = Icons.Filled.History,
        unselectedIcon = Icons.Outlined.HistoryOutlined,
    ),
    SETTINGS(
        title = "Settings",
        selectedIcon = Icons.Filled.Settings,
        unselectedIcon = Icons.Outlined.SettingsOutlined,
    ),
}
