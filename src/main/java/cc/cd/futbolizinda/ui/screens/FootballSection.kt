package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SportsSoccer
import androidx.compose.runtime.Composable

/**
 * The body is the intro paragraphs (IntroContent); the title is the same text as LazyFooterShort.
 */
@Composable
internal fun LazyItemScope.FootballSection() = InfoSection(
    title   = "Футболи Зинда",
    icon    = Icons.Default.SportsSoccer,
    content = IntroContent,
)
