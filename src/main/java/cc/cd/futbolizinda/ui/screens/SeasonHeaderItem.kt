/*
 * Renders the season section title and uses a fixed fallback word when the stats carry no season
 * label.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import cc.cd.futbolizinda.network.dto.PlayerSeasonStats
import cc.cd.futbolizinda.ui.components.SectionHeader

@Composable
internal fun LazyItemScope.SeasonHeaderItem(
    stats: PlayerSeasonStats,
) = SectionHeader("Омори мавсими ${stats.seasonLabel ?: "ҷорӣ"}")
