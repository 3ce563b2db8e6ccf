/*
 * Supplies a lazy-list item that calls InfoSection with a fixed title, the Public icon and
 * LeaguesPara as its body.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Public
import androidx.compose.runtime.Composable

internal val AboutLeaguesItem: @Composable LazyItemScope.() -> Unit = { InfoSection("Лигаҳо ва мусобиқаҳои дастрас", Icons.Default.Public) { LeaguesPara() } }
