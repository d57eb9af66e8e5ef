/*
 * Sets up the app's one activity: the splash screen, a single request for notification permission,
 * then AppNav inside AppTheme, given the shared FocusTimerManager and one PreferencesManager.
 * Theme mode and keep-screen-on are collected from preferences as flows, so a change saved in
 * settings reaches the colours and the window while the activity runs.
 */
package com.ralmelin.focus

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.ralmelin.focus.data.PreferencesManager
import com.ralmelin.focus.service.FocusTimerManager
import com.ralmelin.focus.ui.navigation.AppNav
import com.ralmelin.focus.ui.theme.AppTheme

class MainActivity : ComponentActivity() {

    /**
     * Registered as a field so the launcher exists before the activity starts, as
     * registerForActivityResult requires; the grant result is ignored.
     */
    private val requestNotifications =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate, as the splash screen library expects.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        // The timer's notifications need this permission from API 33 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && savedInstanceState == null &&
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            // Only on a fresh start: an activity recreated with saved state does not ask again.
            requestNotifications.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
        val preferencesManager = PreferencesManager(this)
        setContent {
            // Until stored values arrive, "system" and false apply; any mode other than "light" or
            // "dark" follows the system setting.
            val themeMode by preferencesManager.themeMode.collectAsState(initial = "system")
            val keepScreenOn by preferencesManager.keepScreenOn.collectAsState(initial = false)
            // Keyed on keepScreenOn, so the effect runs again only when the value changes, adding
            // or clearing the window flag.
            LaunchedEffect(keepScreenOn) {
                if (keepScreenOn) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                }
            }
            val darkTheme = when (themeMode) {
                "light" -> false
                "dark" -> true
                else -> isSystemInDarkTheme()
            }
            AppTheme(darkTheme = darkTheme) {
                AppNav(FocusTimerManager.getInstance(this), preferencesManager)
            }
        }
    }
}
