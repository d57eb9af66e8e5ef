/*
 * Defines a named color palette and builds one dark and one light Material 3 color scheme from it,
 * then wraps composable content in MaterialTheme using whichever scheme the caller's flag selects.
 * The flag defaults to the device's dark-theme setting, so callers that pass nothing follow the
 * system. The palette values are public for direct use elsewhere in the UI. The two schemes are
 * private and reachable only through AppTheme.
 */
package com.ralmelin.focus.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * The dark scheme draws its primary, secondary and tertiary colors from the plain-named accents
 * (CoralPrimary, MintBreak, SkyLongBreak), while the light scheme uses the Dark-suffixed ones.
 */
val CoralPrimary = Color(0xFFFF7A60)
val CoralDark = Color(0xFFD33E27)
val CoralContainerDark = Color(0xFF56150B)
val CoralContainerLight = Color(0xFFFFDAD3)
val MintBreak = Color(0xFF34D399)
val MintBreakDark = Color(0xFF059669)
val SkyLongBreak = Color(0xFF60A5FA)
val SkyLongBreakDark = Color(0xFF2563EB)
val CharcoalDarkBg = Color(0xFF131417)
val CharcoalDarkSurface = Color(0xFF1B1D21)
val CharcoalDarkSurfaceVariant = Color(0xFF26292F)
val CharcoalDarkCard = Color(0xFF202328)
val CharcoalLightBg = Color(0xFFFAF7F5)
val CharcoalLightSurface = Color(0xFFFFFFFF)
val CharcoalLightSurfaceVariant = Color(0xFFF3ECE7)

/**
 * Built once, when the file's top-level values are initialized, and shared by every AppTheme call.
 * Any color role not listed here keeps darkColorScheme's default.
 */
private val DarkColorScheme = darkColorScheme(
    primary = CoralPrimary,
    onPrimary = Color(0xFF3E1108),
    primaryContainer = CoralContainerDark,
    onPrimaryContainer = Color(0xFFFFDAD2),
    secondary = MintBreak,
    onSecondary = Color(0xFF003822),
    secondaryContainer = Color(0xFF005234),
    onSecondaryContainer = Color(0xFF88F8B9),
    tertiary = SkyLongBreak,
    onTertiary = Color(0xFF003062),
    tertiaryContainer = Color(0xFF00468B),
    onTertiaryContainer = Color(0xFFD3E4FF),
    background = CharcoalDarkBg,
    onBackground = Color(0xFFE4E5E8),
    surface = CharcoalDarkSurface,
    onSurface = Color(0xFFE4E5E8),
    surfaceVariant = CharcoalDarkSurfaceVariant,
    onSurfaceVariant = Color(0xFFC4C8D0),
    outline = Color(0xFF494D55),
    outlineVariant = Color(0xFF2B2F36),
)

/**
 * Sets the same roles as the dark scheme, so switching between the two changes every listed role.
 * Any role left out keeps lightColorScheme's default.
 */
private val LightColorScheme = lightColorScheme(
    primary = CoralDark,
    onPrimary = Color(0xFFFFFFFF),
    primaryContainer = CoralContainerLight,
    onPrimaryContainer = Color(0xFF3E0A03),
    secondary = MintBreakDark,
    onSecondary = Color(0xFFFFFFFF),
    secondaryContainer = Color(0xFFA7F3D0),
    onSecondaryContainer = Color(0xFF064E3B),
    tertiary = SkyLongBreakDark,
    onTertiary = Color(0xFFFFFFFF),
    tertiaryContainer = Color(0xFFDBEAFE),
    onTertiaryContainer = Color(0xFF1E3A8A),
    background = CharcoalLightBg,
    onBackground = Color(0xFF1F1B19),
    surface = CharcoalLightSurface,
    onSurface = Color(0xFF1F1B19),
    surfaceVariant = CharcoalLightSurfaceVariant,
    onSurfaceVariant = Color(0xFF5A4D48),
    outline = Color(0xFF8D7C76),
    outlineVariant = Color(0xFFDCD2CD),
)

@Composable
fun AppTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    // Only these two schemes can result. A stored theme preference has to be turned into the
    // darkTheme argument by the caller, because nothing here reads it.
    val colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme

    MaterialTheme(
        colorScheme = colorScheme,
        content = content
    )
}
