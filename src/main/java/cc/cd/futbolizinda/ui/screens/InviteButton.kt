package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cc.cd.futbolizinda.network.dto.CommentUser

/**
 * The trailing action on a [DuelUserRow]: marks this user as the pending
 * duel invite to confirm. Disabled while [busy] is true.
 */
@Composable
internal fun RowScope.InviteButton(
    user: CommentUser,
    confirmInvite: MutableState<CommentUser?>,
    busy: State<Boolean>,
) {
    // A click only sets confirmInvite to this user and sends nothing itself. busy is read on
    // each recomposition, so the button re-enables once busy turns false.
    Button(
        onClick = remember(user) { { confirmInvite.value = user } },
        enabled = !busy.value,
        colors = ButtonDefaults.buttonColors(containerColor = DuelRed),
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
    ) { Text("⚔️ Дуэл", fontSize = 13.sp) }
}
