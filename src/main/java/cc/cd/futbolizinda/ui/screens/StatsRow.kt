/*
 * Lays out one row of four season stat badges from the stats object, with a default value for each
 * figure that is missing.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cc.cd.futbolizinda.network.dto.PlayerSeasonStats

@Composable
internal fun LazyItemScope.StatsRow(
    stats: PlayerSeasonStats,
) {
    // SpaceEvenly spreads the four badges with equal gaps, and Top alignment keeps them level at
    // the top when their heights differ.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top,
    ) {
        // Counts that are missing are shown as 0.
        StatBadge("Гол", stats.goals ?: "0")
        StatBadge("Ассист", stats.assists ?: "0")
        StatBadge("Бозӣ", stats.appearances ?: "0")
        // A missing rating shows a dash rather than 0, so it is not read as a zero rating.
        StatBadge("Рейтинг", stats.avgRating ?: "-")
    }
}
