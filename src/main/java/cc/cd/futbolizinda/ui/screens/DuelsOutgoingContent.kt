/*
 * Lists the user's outgoing duels, each as an opponent row followed by an indented hint line. The
 * trailing part of each row is handed to DuelOutgoingRowContent with the view model, context and
 * busy state, plus a callback that shows a short toast. Rows for link duels nobody has joined open
 * the duel itself instead of a profile, and their hint text differs.
 */
package cc.cd.futbolizinda.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cc.cd.futbolizinda.network.dto.DuelList
import cc.cd.futbolizinda.ui.theme.TextLight

@Composable
internal fun ColumnScope.DuelsOutgoingContent(
    list: DuelList,
    onOpenDuel: (Int) -> Unit,
    onOpenUser: (Int) -> Unit,
    vm: DuelsViewModel,
    ctx: Context,
    busyState: State<Boolean>,
) {
    for (d in list.outgoing) {
        // An opponent id of 0 marks a duel shared by link that nobody has joined yet
        val linkNotJoined = d.opponent.id == 0
        // Keyed on the duel, its link state and both callbacks, so the same click lambda survives
        // recomposition while these stay unchanged.
        val clickOpponent = remember(linkNotJoined, onOpenDuel, d, onOpenUser) {
            { if (linkNotJoined) onOpenDuel(d.id) else onOpenUser(d.opponent.id) }
        }
        DuelUserRow(
            user = d.opponent,
            onClick = clickOpponent,
            trailing = {
                DuelOutgoingRowContent(d, vm, ctx, busyState) { Toast.makeText(ctx, it, Toast.LENGTH_SHORT).show() }
            }
        )
        // The text is chosen by link state, and the remaining time from leftLabel(d.expiresIn) is
        // appended in both cases.
        val sub = when {
            linkNotJoined -> "🔗 Интизори дӯст: касе бо истинод ворид шавад, рақобат оғоз мешавад"
            else -> "⏳ То қабул ҳеҷ кадоме бозӣ карда наметавонед"
        } + " · мӯҳлат: ${leftLabel(d.expiresIn)}"
        // The start padding indents the hint relative to the row drawn above it.
        Text(
            text = sub,
            modifier = Modifier.padding(start = 50.dp, bottom = 6.dp),
            color = TextLight,
            fontSize = 12.sp
        )
    }
}
