/*
 * Builds the body of the feedback card for a guest who has not logged in. It shows a centred icon,
 * a note that sending a bug report, suggestion or question needs an account and that admin replies
 * arrive in notifications, and a full-width login button. The card holds no state, and the button
 * hands its click straight to onGoLogin.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Feedback
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cc.cd.futbolizinda.ui.theme.brandGreen
import cc.cd.futbolizinda.ui.theme.primaryGreen
import cc.cd.futbolizinda.ui.theme.textDark

@Composable
fun ColumnScope.FeedbackCardContent(onGoLogin: () -> Unit) {
    // The ColumnScope receiver is not used inside, so this inner Column supplies its own padding
    // and horizontal centring.
    Column(modifier = Modifier.padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally) {
        // The icon is decorative, so its content description is null.
        Icon(Icons.Default.Feedback, null,
            modifier = Modifier.size(40.dp), tint = primaryGreen)
        Spacer(Modifier.height(10.dp))
        // With lineHeight at 20sp for 14sp text, the centred note keeps even spacing when it
        // wraps.
        Text("Барои фиристодани хато, пешниҳод ё савол ба акаунти худ ворид шавед. Ҷавоби админ ба огоҳиҳои шумо меояд.",
            color = textDark, fontSize = 14.sp, textAlign = TextAlign.Center, lineHeight = 20.sp)
        Spacer(Modifier.height(14.dp))
        // The button has no loading or disabled state, so every tap calls onGoLogin, and
        // navigation is left to the caller.
        Button(onClick = onGoLogin, modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = brandGreen)) {
            // The label comes from FeedbackLoginLabel below.
            FeedbackLoginLabel()
        }
    }
}

/** Label of the login button on the guest card. */
@Composable
private fun FeedbackLoginLabel() {
    Text("Ворид шудан", fontWeight = FontWeight.Bold)
}
