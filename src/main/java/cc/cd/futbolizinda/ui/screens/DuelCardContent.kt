package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cc.cd.futbolizinda.network.dto.DuelList
import cc.cd.futbolizinda.ui.theme.BrandGreen
import cc.cd.futbolizinda.ui.theme.TextLight

/** Active duels, each listed as a row with an open button and a status line below it. */
private class DuelCardContent(
    private val list: DuelList,
    private val onOpenDuel: (Int) -> Unit,
) {
    @Composable
    @Suppress("FunctionName")
    fun ColumnScope.Content() {
        // Rows follow the order of list.active; an empty list renders nothing.
        list.active.forEach { duel ->
            val opp = duel.opponent
            // Keyed on both the callback and the duel, so a new callback or refreshed duel
            // rebuilds the lambda instead of keeping a stale id or callback.
            val openDuel = remember(onOpenDuel, duel) { { onOpenDuel(duel.id) } }
            DuelUserRow(user = opp, onClick = openDuel) {
                Button(
                    onClick = remember(onOpenDuel, duel) { { onOpenDuel(duel.id) } },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = if (duel.me.done) TextLight else BrandGreen,
                    ),
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
                ) {
                    Text(
                        when {
                            // done is checked before started, so a finished duel always shows the
                            // result label and the muted colour even if started is also true.
                            duel.me.done -> "Натиҷа"
                            duel.me.started -> "▶ Давом"
                            else -> "▶ Бозӣ"
                        },
                        fontSize = 13.sp,
                    )
                }
            }
            // Both counts are out of duel.questions: a finished duel shows its score, one in
            // progress shows answers so far, e.g. 3 answered of 10 gives "3/10".
            val mePart = if (duel.me.done) {
                "✅ ${duel.me.score}/${duel.questions}"
            } else if (duel.me.started) {
                "⏳ ${duel.me.answered}/${duel.questions}"
            } else {
                "— ҳанӯз не"
            }
            // Only the opponent's state is shown, never their score or answer count.
            val themPart = when {
                duel.them.done -> "✅ тамом кард"
                duel.them.started -> "⏳ бозӣ дорад"
                else -> "— ҳанӯз не"
            }
            Text(
                "Шумо: $mePart · Рақиб: $themPart · ⏰ ${leftLabel(duel.expiresIn)} монд",
                fontSize = 12.sp,
                color = TextLight,
                modifier = Modifier.padding(start = 50.dp, bottom = 6.dp),
            )
        }
    }
}
