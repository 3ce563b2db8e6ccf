/*
 * Renders the trailing status label of a duel row. A finished duel shows a result icon and the
 * score, coloured by the result. Any other status shows a smaller cancellation message picked from
 * the cancel reason.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import cc.cd.futbolizinda.network.dto.DuelSummary
import cc.cd.futbolizinda.ui.theme.TextLight

@Composable
fun RowScope.DuelStatusText(d: DuelSummary) {
    if (d.status == "finished") {
        val icon: String
        val color: Color
        // Any result other than "win" or "loss", null included, gets the draw icon and the neutral
        // text colour.
        when (d.result) {
            "win" -> { icon = "🏆"; color = WinGreen }
            "loss" -> { icon = "😔"; color = DuelRed }
            else -> { icon = "🤝"; color = TextLight }
        }
        // A missing score on either side prints as 0, so a finished duel with no scores reads "0 :
        // 0".
        Text(
            text = "$icon ${d.me.score ?: 0} : ${d.them.score ?: 0}",
            color = color,
            fontSize = 15.sp,
            fontWeight = FontWeight.ExtraBold
        )
    } else {
        // A link duel that was never accepted means nobody joined through the link
        val reason = if (d.opponent.id == 0 && d.cancelReason == "not_accepted") "link_unused" else d.cancelReason
        // A null or unrecognised reason falls to the last, generic not-accepted message.
        val text = when (reason) {
            "link_unused" -> "⌛ Бекор: касе бо истинод ворид нашуд"
            "not_played" -> "⌛ Бекор: ҳеҷ кас бозӣ накард"
            "cancelled" -> "🚫 Бекор шуд"
            "declined" -> "❌ Рад шуд"
            else -> "⌛ Бекор: қабул нашуд"
        }
        Text(text = text, color = TextLight, fontSize = 12.sp)
    }
}
