/*
 * Builds the headers and list pieces for the referee, venue and World Cup team pages. The three
 * header functions all feed HeaderCard, which draws a gradient card and lays its label/value pairs
 * out three per row. Referee statistics are added only when present, because listOfNotNull drops
 * each one that is missing. The other pieces wrap MatchRow and WcPlayerRow and forward their click
 * ids.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cc.cd.futbolizinda.data.ApiResult
import cc.cd.futbolizinda.network.dto.Match
import cc.cd.futbolizinda.network.dto.RefereeDto
import cc.cd.futbolizinda.network.dto.VenueDto
import cc.cd.futbolizinda.network.dto.WcPlayer
import cc.cd.futbolizinda.network.dto.WcSquadResponse
import cc.cd.futbolizinda.network.dto.WcTeamInfo
import cc.cd.futbolizinda.ui.components.MatchRow
import cc.cd.futbolizinda.ui.theme.BrandGreen
import cc.cd.futbolizinda.ui.theme.BrandSecondary
import cc.cd.futbolizinda.ui.theme.PrimaryGreen

/** Gradient card with a title, a subtitle and a grid of label/value pairs. */
@Composable
private fun HeaderCard(title: String, subtitle: String?, values: List<Pair<String, String>>) {
    // Clip comes before the gradient background so the gradient gets the rounded corners. The
    // padding is applied last, so it sits inside the card.
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp))
            .background(Brush.linearGradient(listOf(BrandGreen, BrandSecondary))).padding(16.dp),
    ) {
        Text(title, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)
        // A null subtitle draws no second line.
        subtitle?.let { Text(it, color = Color.White.copy(alpha = 0.85f), fontSize = 13.sp) }
        // Six values make two rows of three, and four values make a row of three and a row of one.
        // An empty list draws no rows. With SpaceBetween, a row holding a single pair places it at
        // the start.
        values.chunked(3).forEach { row ->
            Row(Modifier.fillMaxWidth().padding(top = 10.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                row.forEach { (label, value) ->
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(value, color = Color.White, fontWeight = FontWeight.Bold, fontSize = 16.sp)
                        Text(label, color = Color.White.copy(alpha = 0.8f), fontSize = 11.sp)
                    }
                }
            }
        }
    }
}

@Composable
fun RefereeHeader(ref: RefereeDto) {
    // A missing name shows "—". Each statistic's ?.let yields null when the field is null, so that
    // pair is dropped. The averages use the default locale: yellow cards and goals get two
    // decimals (3.456 gives "3.46") and fouls get one.
    HeaderCard(
        ref.name ?: "—",
        ref.country,
        listOfNotNull(
            ref.matches?.let { "Бозиҳо" to "$it" },
            ref.totalYellowCards?.let { "Кортҳои зард" to "$it" },
            ref.totalRedCards?.let { "Кортҳои сурх" to "$it" },
            ref.avgYellowPerMatch?.let { "Зард / бозӣ" to "%.2f".format(it) },
            ref.avgGoalsPerMatch?.let { "Гол / бозӣ" to "%.2f".format(it) },
            ref.avgFoulsPerMatch?.let { "Қоидавайронкунӣ / бозӣ" to "%.1f".format(it) },
        ),
    )
}

@Composable
fun RefereeMatchesTitle() {
    Text("Бозиҳои охирин", color = PrimaryGreen, fontSize = 15.sp, fontWeight = FontWeight.Bold)
}

@Composable
fun RefereeMatchItem(m: Match, onMatchClick: (String) -> Unit) {
    // The match's id is forwarded, so the caller decides where it navigates.
    MatchRow(m, onClick = { onMatchClick(m.id) })
}

@Composable
fun VenueHeader(v: VenueDto) {
    // City and country are joined with ", " when both exist. If both are null, the empty join
    // becomes null through ifBlank, and the card shows no subtitle.
    HeaderCard(v.name ?: "—", listOfNotNull(v.city, v.country).joinToString(", ").ifBlank { null }, emptyList())
}

@Composable
fun WcTeamHeader(team: WcTeamInfo?, s: ApiResult.Success<WcSquadResponse>) {
    // Needs an unwrapped Success, so the caller must handle loading and error first. The single
    // value is the squad's player count, and a null team shows "—".
    HeaderCard(team?.name ?: "—", null, listOf("Бозигарон" to "${s.data.players.size}"))
}

/** One position's players under its label. */
@Composable
fun WcPositionRow(label: String, players: List<WcPlayer>, onPlayerClick: (String) -> Unit) {
    Column(Modifier.fillMaxWidth()) {
        Text(label, color = PrimaryGreen, fontSize = 15.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(bottom = 6.dp))
        players.forEach { WcPlayerRow(it, onPlayerClick) }
    }
}
