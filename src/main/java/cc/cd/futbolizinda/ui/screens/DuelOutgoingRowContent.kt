/*
 * Renders the trailing actions of an outgoing duel row: an optional share button for the invite
 * link, then a cancel button that calls the view model's "cancel" action with the duel id and
 * shows any returned error through the toast callback.
 */
package cc.cd.futbolizinda.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cc.cd.futbolizinda.network.dto.DuelSummary
import cc.cd.futbolizinda.ui.theme.brandGreen

/**
 * The RowScope receiver lets the buttons and spacer lay out side by side inside the caller's Row.
 */
@Composable
fun RowScope.DuelOutgoingRowContent(
    summary: DuelSummary,
    vm: DuelsViewModel,
    context: Context,
    busyState: State<Boolean>,
    toast: (String) -> Unit,
) {
    // A local val lets the null check smart-cast it for the click lambda; without an invite URL,
    // neither the share button nor its spacer is shown.
    val inviteUrl = summary.inviteUrl
    if (inviteUrl != null) {
        Button(
            onClick = { shareDuelLink(context, inviteUrl) },
            colors = ButtonDefaults.buttonColors(containerColor = brandGreen),
            contentPadding = PaddingValues(horizontal = 10.dp, vertical = 4.dp),
        ) {
            Icon(Icons.Default.Share, contentDescription = null)
        }
        Spacer(Modifier.width(6.dp))
    }
    // Reading busyState.value during composition makes the button recompose and toggle its enabled
    // state whenever the flag changes.
    OutlinedButton(
        onClick = {
            vm.action("cancel", summary.id) { error ->
                if (error != null) {
                    // Only a non-null error is shown; a null callback argument means no message.
                    toast(error)
                }
            }
        },
        enabled = !busyState.value,
        contentPadding = PaddingValues(horizontal = 10.dp, vertical = 4.dp),
    ) {
        Icon(Icons.Default.Close, contentDescription = null)
    }
}
