/*
 * Renders the body of the delete-account card: a warning paragraph followed by a full-width button
 * with a red outline. The button clears any error held by the view model and then sets the
 * caller-owned showDelete flag to true. The class keeps no state of its own. It only reads busy
 * and writes showDelete. Because Content is an extension on ColumnScope, it can only be composed
 * inside a Column.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cc.cd.futbolizinda.ui.theme.dangerRed
import cc.cd.futbolizinda.ui.theme.textDark

/** Delete-account card body: warning text + opens the delete dialog. */
internal class AccountSecurityDeleteSection(
    private val vm: AuthViewModel,
    private val busy: State<Boolean>,
    private val showDelete: MutableState<Boolean>,
) {

    @Composable
    fun ColumnScope.Content() {
        Text(
            "Акаунт ва ҳамаи маълумоти шумо (шарҳҳо, паёмҳои чат, пешгӯиҳо, викторина " +
                "ва ғайра) бебозгашт нест мешаванд.",
            color = textDark, fontSize = 14.sp, lineHeight = 20.sp
        )
        Spacer(Modifier.height(10.dp))
        // The error is cleared before the flag is raised. While busy is true the button is
        // disabled, so the flag cannot be set while an action is running.
        OutlinedButton(onClick = {
            vm.clearError()
            showDelete.value = true
        }, enabled = !busy.value, border = BorderStroke(1.dp, dangerRed),
            modifier = Modifier.fillMaxWidth()) {
            Text("Нест кардани аккаунт", color = dangerRed, fontWeight = FontWeight.Bold)
        }
    }
}
