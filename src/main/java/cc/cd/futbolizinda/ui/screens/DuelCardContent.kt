/*
 * Renders two sections of the duels screen from a DuelList: the active duels and the invite
 * controls. Each active duel becomes a row whose button and status line are both derived from its
 * me and them progress flags, and onOpenDuel is called with the duel id. The invite section is
 * gated on invitesLeft. It offers a new-link button that goes through vm.createLink, plus a user
 * search driven entirely by caller-held states for the query, search progress, results and busy
 * flag. Neither section runs the search itself, and picking a user only stores it in
 * confirmInviteState for the caller to confirm.
 */
package cc.cd.futbolizinda.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cc.cd.futbolizinda.network.dto.CommentUser
import cc.cd.futbolizinda.network.dto.DuelList
import cc.cd.futbolizinda.ui.theme.BrandGreen
import cc.cd.futbolizinda.ui.theme.TextLight
import cc.cd.futbolizinda.ui.theme.textDark
import cc.cd.futbolizinda.ui.theme.textLight

/** Active duels, each listed as a row with an open button and a status line below it. */
@Composable
internal fun ColumnScope.DuelsActiveContent(
    list: DuelList,
    onOpenDuel: (Int) -> Unit,
) {
    list.active.forEach { duel ->
        val opp = duel.opponent
        // Remembered with onOpenDuel and duel as keys, so the row's click lambda is rebuilt only
        // when the callback or this duel changes; it opens the duel by its id.
        val openDuel = remember(onOpenDuel, duel) { { onOpenDuel(duel.id) } }
        DuelUserRow(user = opp, onClick = openDuel) {
            // Row and button both open the same duel; the container turns TextLight once my part
            // is done, BrandGreen otherwise.
            Button(
                onClick = remember(onOpenDuel, duel) { { onOpenDuel(duel.id) } },
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (duel.me.done) TextLight else BrandGreen,
                ),
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
            ) {
                // done is tested before started, so a finished duel shows the result label even if
                // its started flag is also set.
                Text(
                    when {
                        duel.me.done -> "Натиҷа"
                        duel.me.started -> "▶ Давом"
                        else -> "▶ Бозӣ"
                    },
                    fontSize = 13.sp,
                )
            }
        }
        // My part shows the score once done (score 7 of 10 questions gives 7/10), the answered
        // count while in progress, and a not-yet mark otherwise.
        val mePart = if (duel.me.done) {
            "✅ ${duel.me.score}/${duel.questions}"
        } else if (duel.me.started) {
            "⏳ ${duel.me.answered}/${duel.questions}"
        } else {
            "— ҳанӯз не"
        }
        // The opponent's part reports only progress, never their score.
        val themPart = when {
            duel.them.done -> "✅ тамом кард"
            duel.them.started -> "⏳ бозӣ дорад"
            else -> "— ҳанӯз не"
        }
        // The 50dp start padding indents the status line under the row it belongs to.
        Text(
            "Шумо: $mePart · Рақиб: $themPart · ⏰ ${leftLabel(duel.expiresIn)} монд",
            fontSize = 12.sp,
            color = TextLight,
            modifier = Modifier.padding(start = 50.dp, bottom = 6.dp),
        )
    }
}

/** The new-invite section: a share link, or a user search with an invite button per user. */
@Composable
internal fun ColumnScope.DuelsInviteContent(
    list: DuelList,
    vm: DuelsViewModel,
    ctx: Context,
    onOpenDuel: (Int) -> Unit,
    busyState: State<Boolean>,
    queryState: MutableState<String>,
    searchingState: State<Boolean>,
    foundState: State<List<CommentUser>>,
    onOpenUser: (Int) -> Unit,
    confirmInviteState: MutableState<CommentUser?>,
    toast: (String) -> Unit = { Toast.makeText(ctx, it, Toast.LENGTH_SHORT).show() },
) {
    // Zero or negative invitesLeft replaces the whole link and search section with a notice built
    // from invitesResetIn.
    if (list.invitesLeft <= 0) {
        Text(
            "Дар 24 соат 2 даъват фиристодед. Даъвати навбатӣ баъд аз " + leftLabel(list.invitesResetIn) + ".",
            color = textLight,
            fontSize = 13.sp,
        )
    } else {
        // In the callback an error is toasted and nothing else happens; otherwise a positive
        // duelId opens the duel first, then shares the link if one came back. No error with a
        // duelId of 0 or less does nothing.
        Button(
            onClick = {
                vm.createLink { duelId, shareUrl, error ->
                    if (error != null) {
                        toast(error)
                    } else if (duelId > 0) {
                        onOpenDuel(duelId)
                        if (shareUrl != null) {
                            shareDuelLink(ctx, shareUrl)
                        }
                    }
                }
            },
            modifier = Modifier.fillMaxWidth().height(48.dp),
            enabled = !busyState.value,
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = DuelRed),
        ) {
            Text("Истиноди нав")
        }
        Text(
            "Истинодро ба ҳар кас фиристед (Telegram, WhatsApp…). Касе аввал бо он ворид шавад — рақобат фавран оғоз мешавад. Ҳар рақобат — истиноди нав.",
            modifier = Modifier.padding(top = 6.dp, bottom = 10.dp),
            color = textLight,
            fontSize = 12.sp,
            lineHeight = 16.sp,
        )
        Text(
            "Ё дӯстатонро дар барнома ёбед:",
            modifier = Modifier.padding(bottom = 6.dp),
            color = textDark,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
        )
        OutlinedTextField(
            value = queryState.value,
            // The search query is capped at 40 characters.
            onValueChange = { queryState.value = it.take(40) },
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text("Номи корбар") },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
            trailingIcon = { SearchingIndicator(searchingState) },
            singleLine = true,
        )
        // The not-found notice needs a trimmed query of at least 2 characters, no search running
        // and an empty result list; a query like " a " trims to 1 character and shows nothing.
        if (queryState.value.trim().length >= 2 && !searchingState.value && foundState.value.isEmpty()) {
            Text(
                "Корбар ёфт нашуд",
                modifier = Modifier.padding(8.dp),
                color = textLight,
                fontSize = 12.sp,
            )
        }
        for (user in foundState.value) {
            // Tapping the row opens the user via onOpenUser, while InviteButton only stores the
            // user in confirmInviteState, leaving the actual invite to whatever reads that state.
            DuelUserRow(user, { onOpenUser(user.id) }) {
                InviteButton(user, confirmInviteState, busyState)
            }
        }
    }
}
