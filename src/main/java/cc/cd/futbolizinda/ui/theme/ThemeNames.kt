package cc.cd.futbolizinda.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Other names that the screens import for the colours of Theme.kt. They stand in a file of their
// own, since textLight and TextLight would share one JVM getter name in the same file.

val brandGreen: Color get() = BrandGreen
val brandSecondary: Color get() = BrandSecondary
val primaryLight: Color get() = PrimaryLight
val secondaryGreen: Color get() = SecondaryGreen
val accentOrange: Color get() = AccentOrange
val Orange: Color get() = AccentOrange
val dangerRed: Color get() = DangerRed
val liveRed: Color get() = LiveRed
val pausedOrange: Color get() = PausedOrange
val finishedGreen: Color get() = FinishedGreen
val scheduledBlue: Color get() = ScheduledBlue
/** The dark palette's card, for the TV player whatever the theme. */
val CardDark: Color get() = DarkPalette.card

val primaryGreen: Color @Composable get() = PrimaryGreen
val bgLight: Color @Composable get() = BgLight
val cardLight: Color @Composable get() = CardLight
val textDark: Color @Composable get() = TextDark
val textLight: Color @Composable get() = TextLight
val textGray: Color @Composable get() = TextLight
val borderLight: Color @Composable get() = BorderLight
val highlight: Color @Composable get() = Highlight
val GoldAccent: Color get() = AccentOrange
