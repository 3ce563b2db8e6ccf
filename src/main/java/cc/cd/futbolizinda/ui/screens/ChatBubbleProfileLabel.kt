/*
 * Shows the sender's full name after a fixed label on a single line, ending with an ellipsis when
 * it is too long.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import cc.cd.futbolizinda.network.dto.ChatMessage

@Composable
fun ChatBubbleProfileLabel(message: ChatMessage) {
    Text("Профили ${message.user.fullName}", overflow = TextOverflow.Ellipsis, maxLines = 1)
}
