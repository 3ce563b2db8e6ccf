/*
 * Lists each incoming duel invitation as an opponent row with accept and decline buttons, followed
 * by a line saying how long the invitation stays valid. Clicks go to the view model through
 * vm.action with an action name and the duel id. The callback result decides what happens next: an
 * error string becomes a short toast, and a successful accept opens that duel. Both buttons read
 * busyState, so they stay disabled while the view model reports an action in flight.
 */
package cc.cd.futbolizinda.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cc.cd.futbolizinda.network.dto.DuelList
import cc.cd.futbolizinda.ui.theme.brandGreen
import cc.cd.futbolizinda.ui.theme.textLight

/**
 * Shows a short toast; it is used only for error strings returned by vm.action.
 */
private fun toast(ctx: Context, msg: String) {
    Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()
}

@Composable
internal fun ColumnScope.DuelsIncomingContent(
    list: DuelList,
    vm: DuelsViewModel,
    ctx: Context,
    onOpenDuel: (Int) -> Unit,
    onOpenUser: (Int) -> Unit,
    busyState: State<Boolean>,
) {
    // An empty incoming list renders nothing here, not even a placeholder.
    for (d in list.incoming) {
        // Each click lambda is wrapped in remember, keyed on the callbacks and the duel it uses. A
        // row therefore keeps the same lambda instance across recompositions until one of those
        // inputs changes.
        DuelUserRow(
            user = d.opponent,
            onClick = remember(onOpenUser, d) {
                { onOpenUser(d.opponent.id) }
            },
            trailing = {
                Button(
                    onClick = remember(vm, d, ctx, onOpenDuel) {
                        {
                            // A null err means success, and only then does the screen open the
                            // accepted duel. On failure the user stays on the list and sees the
                            // message.
                            vm.action("accept", d.id) { err ->
                                if (err != null)
                                    toast(ctx, err)
                                else
                                    onOpenDuel(d.id)
                            }
                        }
                    },
                    enabled = !busyState.value,
                    colors = ButtonDefaults.buttonColors(containerColor = brandGreen),
                    contentPadding = PaddingValues(12.dp, 4.dp),
                ) { Text("Қабул") }
                Spacer(Modifier.width(6.dp))
                OutlinedButton(
                    onClick = remember(vm, d, ctx) {
                        {
                            // Decline navigates nowhere. On success its callback does nothing, and
                            // only an error gives the user feedback.
                            vm.action("decline", d.id) { err ->
                                if (err != null)
                                    toast(ctx, err)
                            }
                        }
                    },
                    enabled = !busyState.value,
                    contentPadding = PaddingValues(10.dp, 4.dp),
                ) { Text("✕") }
            },
        )

        // The expiry text for this duel goes below its row, indented 50dp at the start, with the
        // remaining time formatted by leftLabel from d.expiresIn.
        Text(
            "⏳ Даъват то ${leftLabel(d.expiresIn)} эътибор дорад",
            color = textLight,
            fontSize = 12.sp,
            modifier = Modifier
                .padding(start = 50.dp, bottom = 6.dp),
        )
    }
}
