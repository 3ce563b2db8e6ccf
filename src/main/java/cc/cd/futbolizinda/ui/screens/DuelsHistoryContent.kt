/*
 * Lists past duels as opponent rows, each with its status label, and shows a placeholder line when
 * the history is empty.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.sp

import cc.cd.futbolizinda.network.dto.DuelList
import cc.cd.futbolizinda.ui.theme.TextLight

@Composable
internal fun ColumnScope.DuelsHistoryContent(
    list: DuelList,
    onOpenDuel: (Int) -> Unit,
    onOpenUser: (Int) -> Unit
) {
    if (list.history.isEmpty()) {
        Text(
            text = "Ҳанӯз рақобат нест.",
            color = TextLight,
            fontSize = 13.sp
        )
    }
    for (d in list.history) {
        // Keyed on the duel and both callbacks, so the click lambda is rebuilt only when one of
        // them changes.
        val touch = remember(d, onOpenDuel, onOpenUser) {
            {
                // A finished duel opens its details. Any other duel opens the opponent's profile,
                // and with opponent id 0 a click does nothing.
                when {
                    d.status == "finished" -> onOpenDuel(d.id)
                    d.opponent.id != 0 -> onOpenUser(d.opponent.id)
                    else -> Unit
                }
            }
        }
        DuelUserRow(
            user = d.opponent,
            onClick = touch,
            trailing = { DuelStatusText(d) }
        )
    }
}
