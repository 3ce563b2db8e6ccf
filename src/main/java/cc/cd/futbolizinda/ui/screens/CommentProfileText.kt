/*
 * Shows a one-line label made of a fixed prefix and the comment author's full name, ending an
 * overlong name with an ellipsis.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import cc.cd.futbolizinda.network.dto.CommentDto

class CommentProfileText(private val comment: CommentDto) {
    @Composable
    operator fun invoke() {
        Text(
            text = "Профили " + comment.user.fullName,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}
