package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cc.cd.futbolizinda.network.dto.CommentDto
import cc.cd.futbolizinda.network.dto.CommentUser
import cc.cd.futbolizinda.network.dto.UserDto
import cc.cd.futbolizinda.ui.components.AppNavActions
import cc.cd.futbolizinda.ui.components.AvatarImage
import cc.cd.futbolizinda.ui.components.absoluteMediaUrl
import cc.cd.futbolizinda.ui.theme.BorderLight
import cc.cd.futbolizinda.ui.theme.BrandGreen
import cc.cd.futbolizinda.ui.theme.BrandSecondary
import cc.cd.futbolizinda.ui.theme.TextLight

private fun currentText(state: androidx.compose.runtime.MutableState<String>) = state.value
private fun currentId(state: androidx.compose.runtime.MutableState<Int?>) = state.value
private fun currentPair(state: androidx.compose.runtime.MutableState<kotlin.Pair<String, Int>>) = state.value
private fun currentUser(state: androidx.compose.runtime.MutableState<CommentUser>) = state.value

// Sends the typed text and clears the input once the view model reports success.
private fun sendComment(model: CommentsViewModel, text: MutableState<String>) {
    model.send(currentText(text)) {
        text.value = ""
    }
}

// Guests are sent to the profile screen; signed-in users may reply when commenting is allowed.
private fun replyTo(
    user: UserDto?,
    actions: AppNavActions?,
    model: CommentsViewModel,
    uiState: State<CommentsUiState>,
    target: CommentDto,
) {
    if (user == null) {
        // With no navigation actions, a guest's tap does nothing.
        actions?.openProfile?.invoke()
    } else if (uiState.value.canComment || user.canComment) {
        model.setReply(target)
    }
}

// Guests are sent to the profile screen instead of voting.
private fun voteOn(
    user: UserDto?,
    actions: AppNavActions?,
    model: CommentsViewModel,
    comment: CommentDto,
    value: Int,
) {
    if (user == null) {
        actions?.openProfile?.invoke()
    } else {
        model.vote(comment.id, value)
    }
}

@Composable
private fun SortChip(label: String, selected: Boolean, onClick: () -> Unit) {
    Text(
        text = label,
        color = if (selected) Color.White else TextLight,
        fontSize = 11.sp,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier
            .clip(RoundedCornerShape(12.dp))
            .run {
                if (selected) background(BrandGreen)
                else border(1.dp, BorderLight, RoundedCornerShape(12.dp))
            }
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 4.dp),
    )
}

