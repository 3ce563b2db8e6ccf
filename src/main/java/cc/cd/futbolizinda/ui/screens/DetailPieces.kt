/*
 * Shared pieces for detail screens: a back button that reuses the login screen's, a fixture row
 * that forwards the match id on tap, and a transfer row. The transfer row shows the clubs and an
 * optional date on the left and a fee on the right, using feeDesc before fee.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cc.cd.futbolizinda.network.dto.Match
import cc.cd.futbolizinda.network.dto.PlayerTransfer
import cc.cd.futbolizinda.ui.components.MatchRow
import cc.cd.futbolizinda.ui.theme.PrimaryGreen
import cc.cd.futbolizinda.ui.theme.TextDark
import cc.cd.futbolizinda.ui.theme.TextLight

/** Texts that more than one screen shows. */
object Strings {
    const val MANAGER_DETAIL_TITLE = "Мураббӣ"
}

/** The top bar's back button. */
@Composable
internal fun BackIcon(onBack: () -> Unit) = LoginScreenBackButton(onBack)

/** One fixture of a league's matchday. */
@Composable
internal fun FixtureRow(m: Match, onMatchClick: (String) -> Unit) {
    MatchRow(m, onClick = { onMatchClick(m.id) })
}

/** A transfer: the clubs, the date and the fee. */
@Composable
internal fun TransferRow(t: PlayerTransfer) {
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives this column the leftover width, which keeps the fee at the right edge.
        Column(Modifier.weight(1f)) {
            // A null club shows as a dash, so from null and to "X" reads "— → X".
            Text("${t.from ?: "—"} → ${t.to ?: "—"}", color = TextDark, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            // With no date, the line is left out rather than shown empty.
            t.date?.let { Text(it, color = TextLight, fontSize = 12.sp) }
        }
        (t.feeDesc ?: t.fee)?.let { Text(it, color = PrimaryGreen, fontSize = 13.sp, fontWeight = FontWeight.Bold) }
    }
}
