/*
 * Holds the seven colors and the dark flag that one theme variant supplies to composables.
 */
package cc.cd.futbolizinda.ui.theme

import androidx.compose.ui.graphics.Color

data class FzPalette(
    val isDark: Boolean,
    val primary: Color,
    val bg: Color,
    val card: Color,
    val text: Color,
    val textLight: Color,
    val border: Color,
    val highlight: Color,
)
