/*
 * Draws the leaderboard as a card inside one item of a lazy list. The card holds a title, a
 * horizontal row of chips built from response.statTypes, and the leader rows from
 * response.leaders, or a placeholder when there are none. A chip counts as selected when its key
 * equals statState.value. Tapping a chip calls viewModel.selectStat with that chip's key. Player
 * and team taps go unchanged to each LeaderRowView.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cc.cd.futbolizinda.network.dto.LeagueStatsResponse
import cc.cd.futbolizinda.ui.theme.PrimaryGreen
import cc.cd.futbolizinda.ui.theme.TextLight

/** The white leaderboard card: stat chips + leader rows. */
internal class LeagueStatsItem(
    private val response: LeagueStatsResponse,
    private val statState: State<String>,
    private val viewModel: LeagueStatsViewModel,
    private val onPlayerClick: (String) -> Unit,
    private val onTeamClick: (String) -> Unit,
) {

    /**
     * This is an extension on LazyItemScope, so it can only be called from inside a lazy list
     * item. Reading statState.value while composing makes the chips recompose when that state
     * changes.
     */
    @Composable
    fun LazyItemScope.Content() {
        WhiteCard {
            Text(
                "🏆 Пешсафон",
                color = PrimaryGreen,
                fontSize = 15.sp,
                fontWeight = FontWeight.ExtraBold
            )
            Spacer(Modifier.height(8.dp))
            LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                items(response.statTypes) { type ->
                    StatChip(
                        label = type.label,
                        selected = type.key == statState.value,
                        onClick = remember(viewModel, type) {
                            { viewModel.selectStat(type.key) }
                        }
                    )
                }
            }
            Spacer(Modifier.height(6.dp))
            // A null leaders or null rows both give an empty list, so the placeholder text below
            // is shown.
            val rows = response.leaders?.rows.orEmpty()
            if (rows.isEmpty()) {
                Text(
                    "Маълумот ҳоло дастрас нест",
                    modifier = Modifier.padding(vertical = 16.dp),
                    color = TextLight,
                    fontSize = 13.sp
                )
            } else {
                // Every row is composed at once inside the card, not lazily.
                rows.forEach { row ->
                    LeaderRowView(
                        row = row,
                        onPlayerClick = onPlayerClick,
                        onTeamClick = onTeamClick,
                    )
                }
            }
        }
    }
}
