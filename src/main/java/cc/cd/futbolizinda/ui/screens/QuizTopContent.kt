/*
 * Renders a quiz leaderboard from a QuizTop that may still be missing, inside a padded column.
 * While top is null, it shows either a spinner or a button that forces the view model to reload
 * the current period. Otherwise it shows a header with the total player count and one TopRow per
 * entry, highlighting the viewer's own entry. It then adds a "your place" section built from
 * top.me. Tapping a list row passes that row's user id to onOpenUser.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cc.cd.futbolizinda.network.dto.QuizTop
import cc.cd.futbolizinda.ui.theme.PrimaryGreen
import cc.cd.futbolizinda.ui.theme.TextLight

@Composable
fun ColumnScope.QuizTopContent(
    top: QuizTop?,
    model: QuizTopViewModel,
    loading: State<Boolean>,
    period: MutableState<String>,
    onOpenUser: (Int) -> Unit,
) {
    Column(Modifier.padding(12.dp)) {
        // With no data, only the centred box is drawn, and return@Column leaves just this lambda,
        // so the header, rows and "your place" section are all skipped.
        if (top == null) {
            Box(Modifier.fillMaxWidth().padding(30.dp), contentAlignment = Alignment.Center) {
                // force = true makes load skip its cache check, so the button always starts a new
                // request for period.value.
                if (loading.value) CircularProgressIndicator(color = PrimaryGreen)
                else TextButton(onClick = { model.load(period.value, force = true) }) { Text("Иваз кардан") }
            }
            return@Column
        }

        Text(
            "🏆 20 беҳтарин · ҳамагӣ ${top.players} иштирокчӣ",
            color = TextLight, fontSize = 12.sp,
            modifier = Modifier.padding(bottom = 6.dp),
        )

        // The empty-list message does not end rendering, so the "your place" section below still
        // appears under it.
        if (top.items.isEmpty()) {
            Text(
                "Ҳанӯз касе бозӣ накардааст — аввалин шавед!",
                color = TextLight, fontSize = 14.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth().padding(vertical = 20.dp),
            )
        }

        // When top.me is null, myId is null and no list row compares equal to it, so no row is
        // highlighted.
        val myId = top.me?.user?.id
        top.items.forEach { row ->
            TopRow(row, isMe = row.user.id == myId) { onOpenUser(row.user.id) }
        }

        Spacer(Modifier.height(10.dp))
        Text("— Ҷойи шумо —", color = TextLight, fontSize = 12.sp,
            textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
        Spacer(Modifier.height(6.dp))
        // The elvis operator applies to the result of let, and that result is TopRow's Unit, which
        // is never null. So the fallback text appears only when me is null, and the viewer's own
        // row gets an empty click handler.
        top.me?.let { me ->
            TopRow(me, isMe = true) { }
        } ?: Text(
            "Шумо дар ин давра ҳанӯз бозӣ накардаед.",
            color = TextLight, fontSize = 13.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        )
    }
}
