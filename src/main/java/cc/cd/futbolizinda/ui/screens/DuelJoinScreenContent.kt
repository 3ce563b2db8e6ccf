/*
 * Shows the body of the duel-join flow as one of three mutually exclusive states, chosen from two
 * observed values. The states are an error message with a button to the duels list, a login prompt
 * with a login button, or a progress spinner. The caller owns both states and both navigation
 * callbacks. This composable only reads the states and forwards clicks.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cc.cd.futbolizinda.ui.theme.brandGreen
import cc.cd.futbolizinda.ui.theme.primaryGreen
import cc.cd.futbolizinda.ui.theme.textLight

@Composable
internal fun ColumnScope.DuelJoinScreenContent(
    errorState: State<String?>,
    loggedInState: State<Boolean?>,
    onOpenDuels: () -> Unit,
    onGoLogin: () -> Unit,
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Reading errorState.value here subscribes this scope to it, so a new error recomposes the
        // column. The error is checked first, so it wins even when the user is also logged out.
        val error = errorState.value
        if (error != null) {
            DuelMessage(
                big = "⚠️",
                title = error,
                sub = "Ҳар истинод танҳо барои як рақобат ва як нафар аст. Аз дӯстатон истиноди нав пурсед ё худатон даъват кунед.",
            )
            // This branch has no retry callback. The only way forward is onOpenDuels, which takes
            // the user away from the join attempt.
            Button(
                onClick = onOpenDuels,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = brandGreen),
            ) {
                Text("БА РАҚОБАТҲО", fontWeight = FontWeight.ExtraBold, letterSpacing = 1.sp)
            }
        } else if (loggedInState.value == false) {
            DuelMessage(
                big = "🔑",
                title = "Барои оғози рақобат ворид шавед",
                sub = "Пас аз ворид шудан ё сабти ном рақобат худкор оғоз мешавад.",
            )
            Button(
                onClick = onGoLogin,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = brandGreen),
            ) {
                Text("ВОРИД ШАВЕД", fontWeight = FontWeight.ExtraBold, letterSpacing = 1.sp)
            }
        } else {
            // The spinner shows whenever there is no error and the user is not known to be logged
            // out, which covers both a logged-in join in progress and a login status that is still
            // null.
            CircularProgressIndicator(color = primaryGreen)
            Text(
                "Ворид шудан ба рақобат…",
                color = textLight,
                fontSize = 13.sp,
                modifier = Modifier.padding(top = 10.dp),
            )
        }
    }
}
