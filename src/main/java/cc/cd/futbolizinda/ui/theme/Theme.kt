/*
 * Builds a light and a dark FzPalette, plus Material 3 color schemes drawn from them.
 * FutboliZindaTheme turns a mode string into a dark flag, provides the matching palette through
 * LocalFzPalette and wraps content in MaterialTheme with the matching scheme. The composable
 * getters at the end read the nearest provided palette, falling back to the light one outside the
 * theme.
 */
package cc.cd.futbolizinda.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * Colors are ARGB longs, and the leading FF makes each one fully opaque.
 */
val BrandGreen = Color(0xFF1B5E20)
val BrandSecondary = Color(0xFF2E7D32)
val PrimaryLight = Color(0xFF4CAF50)
val SecondaryGreen = Color(0xFF2E7D32)
val AccentOrange = Color(0xFFFF9800)
val DangerRed = Color(0xFFE53935)
val LiveRed = Color(0xFFE53935)
val PausedOrange = Color(0xFFFF9800)
val FinishedGreen = Color(0xFF4CAF50)
val ScheduledBlue = Color(0xFF2196F3)

val LightPalette = FzPalette(
    isDark = false,
    primary = BrandGreen,
    bg = Color(0xFFF4F6F8),
    card = Color(0xFFFFFFFF),
    text = Color(0xFF1A1A1A),
    textLight = Color(0xFF6C757D),
    border = Color(0xFFE8EBEE),
    highlight = Color(0xFFEEF6EE),
)
/**
 * The dark variant uses a lighter green than BrandGreen as its primary, set against near-black bg
 * and card colors.
 */
val DarkPalette = FzPalette(
    isDark = true,
    primary = Color(0xFF81C784),
    bg = Color(0xFF0E1310),
    card = Color(0xFF18201B),
    text = Color(0xFFE6EBE7),
    textLight = Color(0xFF9BA69E),
    border = Color(0xFF2A342D),
    highlight = Color(0xFF1F2C23),
)

/**
 * Reads outside any provider get LightPalette, and because this local is static, changing the
 * provided value recomposes the whole subtree rather than only its readers.
 */
val LocalFzPalette = staticCompositionLocalOf { LightPalette }

/**
 * Maps palette slots onto Material roles, for example surface = card and onSurfaceVariant =
 * textLight, so Material widgets match custom code that reads LocalFzPalette.
 */
val LightColors = lightColorScheme(
    primary = BrandGreen,
    onPrimary = Color.White,
    primaryContainer = LightPalette.highlight,
    onPrimaryContainer = BrandGreen,
    secondary = SecondaryGreen,
    onSecondary = Color.White,
    secondaryContainer = LightPalette.highlight,
    onSecondaryContainer = BrandGreen,
    tertiary = AccentOrange,
    background = LightPalette.bg,
    onBackground = LightPalette.text,
    surface = LightPalette.card,
    onSurface = LightPalette.text,
    surfaceVariant = LightPalette.border,
    onSurfaceVariant = LightPalette.textLight,
    outline = Color(0xFFCED4DA),
    outlineVariant = LightPalette.border,
    surfaceContainer = LightPalette.card,
    surfaceContainerHigh = LightPalette.card,
    surfaceContainerLow = LightPalette.bg,
)

/**
 * Unlike the light scheme, primaryContainer here is the dark BrandGreen with white content on it,
 * while primary is the lighter palette green.
 */
val DarkColors = darkColorScheme(
    primary = DarkPalette.primary,
    onPrimary = Color(0xFF0B2E0F),
    primaryContainer = BrandGreen,
    onPrimaryContainer = Color.White,
    secondary = Color(0xFFA5D6A7),
    onSecondary = Color(0xFF0B2E0F),
    secondaryContainer = DarkPalette.highlight,
    onSecondaryContainer = DarkPalette.text,
    tertiary = AccentOrange,
    background = DarkPalette.bg,
    onBackground = DarkPalette.text,
    surface = DarkPalette.card,
    onSurface = DarkPalette.text,
    surfaceVariant = DarkPalette.border,
    onSurfaceVariant = DarkPalette.textLight,
    outline = Color(0xFF45514A),
    outlineVariant = DarkPalette.border,
    surfaceContainer = DarkPalette.card,
    surfaceContainerHigh = Color(0xFF1E2721),
    surfaceContainerLow = DarkPalette.bg,
)

/** Uygulama genelinde renk ve tipografi */
@Composable
fun FutboliZindaTheme(
    themeMode: String = "system",
    content: @Composable () -> Unit,
) {
    // Only the exact strings "dark" and "light" force a mode; any other value, including the
    // default "system", follows the device setting.
    val darkTheme = when (themeMode) {
        "dark" -> true
        "light" -> false
        else -> isSystemInDarkTheme()
    }
    val palette = if (darkTheme) DarkPalette else LightPalette

    // The palette and the color scheme come from the same darkTheme flag, so LocalFzPalette and
    // MaterialTheme.colorScheme never disagree within this subtree.
    CompositionLocalProvider(LocalFzPalette provides palette) {
        MaterialTheme(
            colorScheme = if (darkTheme) DarkColors else LightColors,
            typography = futboliTypography,
            content = content,
        )
    }
}

// Geçerli temanın paletinden okunan kısa yollar
val PrimaryGreen: Color @Composable get() = LocalFzPalette.current.primary
val BgLight: Color @Composable get() = LocalFzPalette.current.bg
val CardLight: Color @Composable get() = LocalFzPalette.current.card
val TextDark: Color @Composable get() = LocalFzPalette.current.text
val TextLight: Color @Composable get() = LocalFzPalette.current.textLight
val BorderLight: Color @Composable get() = LocalFzPalette.current.border
val Highlight: Color @Composable get() = LocalFzPalette.current.highlight
/**
 * This follows the chosen palette, so it is true in forced dark mode even when the device itself
 * is set to light.
 */
val IsDarkTheme: Boolean @Composable get() = LocalFzPalette.current.isDark
