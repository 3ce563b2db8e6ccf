/*
 * Draws the inside of the feedback send button, switching between a busy spinner and an
 * icon-plus-label layout depending on sending. The RowScope receiver means it can only be called
 * from a row-scoped content lambda, such as a Material Button's content.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun RowScope.FeedbackButtonContent(sending: State<Boolean>) {
    // Reading sending.value here subscribes this composable to the state, so flipping it
    // recomposes and swaps the contents.
    if (sending.value) {
        // The spinner matches the icon's 18dp size.
        CircularProgressIndicator(Modifier.size(18.dp),
            color = Color.White, strokeWidth = 2.dp)
    } else {
        // A null content description marks the icon as decorative, leaving the text label as the
        // accessible name.
        Icon(Icons.Default.Send, null, Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Text("Фиристодан", fontWeight = FontWeight.Bold)
    }
}
