package cc.cd.futbolizinda.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cc.cd.futbolizinda.network.dto.CommentUser
import cc.cd.futbolizinda.network.dto.DuelList
import cc.cd.futbolizinda.ui.theme.textDark
import cc.cd.futbolizinda.ui.theme.textLight

@Composable
fun ColumnScope.DuelCardContent(
    list: DuelList,
    vm: DuelsViewModel,
    context: Context,
    onOpenDuel: (Int) -> Unit,
    busyState: State<Boolean>,
    queryState: MutableState<String>,
    searchingState: State<Boolean>,
    foundState: State<List<CommentUser>>,
    onOpenUser: (Int) -> Unit,
    confirmInviteState: MutableState<CommentUser?>,
    toast: (String) -> Unit,
) {
    // When no invites remain, only this notice shows. The link button, user search and invite
    // buttons are hidden until the reset.
    if (list.invitesLeft <= 0) {
        Text(
            "Дар 24 соат 2 даъват фиристодед. Даъвати навбатӣ баъд аз " + leftLabel(list.invitesResetIn) + ".",
            color = textLight,
            fontSize = 13.sp,
        )
    } else {
        Button(
            onClick = {
                vm.createLink { duelId, shareUrl, error ->
                    if (error != null) {
                        toast(error)
                    } else if (duelId > 0) {
                        // The duel opens even when no share URL came back. The share sheet is
                        // launched only after opening, and only when a URL exists.
                        onOpenDuel(duelId)
                        if (shareUrl != null) {
                            shareDuelLink(context, shareUrl)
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
            trailingIcon = {
                if (searchingState.value) {
                    CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                }
            },
            singleLine = true,
        )
        // "Not found" needs a trimmed query of at least two characters, no search in progress and
        // an empty result. For example, " a " trims to "a" and shows nothing.
        if (queryState.value.trim().length >= 2 && !searchingState.value && foundState.value.isEmpty()) {
            Text(
                "Корбар ёфт нашуд",
                modifier = Modifier.padding(8.dp),
                color = textLight,
                fontSize = 12.sp,
            )
        }
        // Tapping a row opens that user's profile. The invite button does not send anything; it
        // only stores the user in confirmInviteState for a confirmation step. Invite buttons are
        // disabled while busy.
        for (user in foundState.value) {
            DuelUserRow(user, { onOpenUser(user.id) }) {
                Button(
                    onClick = { confirmInviteState.value = user },
                    enabled = !busyState.value,
                    colors = ButtonDefaults.buttonColors(containerColor = DuelRed),
                ) {
                    Text("Даъват")
                }
            }
        }
    }
}
