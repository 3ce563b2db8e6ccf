/*
 * Draws the best-eleven card for either the whole season or one chosen round. The round State
 * picks the title, the selected chip and the empty-state text, and every chip tap goes to
 * vm.selectRound, with null meaning the season. The lineup comes from response.bestXi and is drawn
 * by BestXiPitch, which passes player taps on to onPlayerClick.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cc.cd.futbolizinda.network.dto.LeagueStatsResponse
import cc.cd.futbolizinda.ui.theme.primaryGreen
import cc.cd.futbolizinda.ui.theme.textLight

/**
 * round is read only inside Content, so a change to that State recomposes the card without
 * building a new item.
 */
internal class LeagueRoundItem(
    private val response: LeagueStatsResponse,
    private val round: State<Int?>,
    private val vm: LeagueStatsViewModel,
    private val onPlayerClick: (String) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        WhiteCard(modifier = Modifier.padding(0.dp)) {
            Text(
                text = if (round.value != null)
                    "⭐ Беҳтарин 11-и даври ${round.value}"
                else
                    "⭐ Беҳтарин 11-и мавсим",
                color = primaryGreen,
                fontSize = 15.sp,
                fontWeight = FontWeight.ExtraBold
            )

            // Round selector chips (only shown when rounds data is available)
            val rounds = response.bestXi?.rounds ?: emptyList()
            // When bestXi is null or has no rounds, no chips are shown, and the card shows
            // whatever round State holds.
            if (rounds.isNotEmpty()) {
                Spacer(Modifier.height(8.dp))
                LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The season chip comes first and is selected only while round is null.
                    item {
                        StatChip(
                            label = "Мавсим",
                            selected = round.value == null,
                            onClick = { vm.selectRound(null) }
                        )
                    }
                    // One chip per round in the server's order. For example, with rounds [1, 5, 9]
                    // and round 5, four chips show and "Даври 5" is selected.
                    items(rounds.size) { i ->
                        val r = rounds[i]
                        StatChip(
                            label = "Даври $r",
                            selected = round.value == r,
                            onClick = { vm.selectRound(r) }
                        )
                    }
                }
            }

            Spacer(Modifier.height(10.dp))

            val lineup = response.bestXi?.lineup
            // A missing bestXi, a null lineup and an empty one all give the same message. The note
            // about the 450-minute minimum is added only in the season view.
            if (!lineup.isNullOrEmpty()) {
                BestXiPitch(grouped = lineup, onPlayerClick = onPlayerClick)
            } else {
                Text(
                    text = "Маълумот ҳоло дастрас нест" +
                           if (round.value == null) " (барои мавсим ҳадди ақал 450 дақиқа бозӣ лозим аст)" else "",
                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                    color = textLight,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}
