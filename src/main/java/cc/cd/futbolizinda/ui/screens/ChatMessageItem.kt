/*
 * Renders one chat row by comparing the message with its older neighbour, which decides whether a
 * DayChip appears above it and whether the ChatBubble is drawn as grouped. The bubble's callbacks
 * are small action objects. They either call the view model or write into the shared MutableState
 * holders, so the screen that owns those holders opens the matching viewer or dialog.
 */
package cc.cd.futbolizinda.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import cc.cd.futbolizinda.R
import cc.cd.futbolizinda.network.dto.ChatMessage
import cc.cd.futbolizinda.network.dto.CommentUser
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * One instance serves the whole list and is invoked per index; reversed is used only by the
 * quoted-message scroll action.
 */
internal class ChatMessageItem(
    private val items: List<ChatMessage>,
    private val reversed: List<ChatMessage>,
    private val voice: VoicePlayer,
    private val vm: ChatViewModel,
    private val context: Context,
    private val coroutineScope: CoroutineScope,
    private val listState: LazyListState,
    private val snackbarHostState: SnackbarHostState,
    private val viewerUrl: MutableState<String?>,
    private val videoUrl: MutableState<String?>,
    private val reportTarget: MutableState<Pair<String, Int>?>,
    private val blockTarget: MutableState<CommentUser?>,
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        val m = items[index]
        // Items are newest first (a reversed layout), so the previous message is at index + 1 of
        // the same list.
        val prev = items.getOrNull(index + 1)
        val time = parseTime(m.createdAt)
        val prevTime = parseTime(prev?.createdAt)
        // A missing previous message counts as a day change, so the oldest loaded message gets a
        // DayChip. Because toMinutes truncates, a gap of 4 min 59 s gives 4 and groups, while
        // exactly 5 min gives 5 and does not.
        val dayChanged = prev == null || dayLabel(time) != dayLabel(prevTime)
        // Messages from the same sender less than five minutes apart are grouped.
        val grouped = !dayChanged && prev != null && prev.user.id == m.user.id &&
            time != null && prevTime != null &&
            Duration.between(prevTime, time).toMinutes() < 5
        Column {
            if (dayChanged) DayChip(dayLabel(time))
            ChatBubble(
                message = m,
                grouped = grouped,
                time = time,
                voice = voice,
                onReply = ChatReplyAction(vm, m),
                onCopy = {
                    copyToClipboard(context, m)
                    coroutineScope.launch {
                        // showSnackbar suspends, so it runs in a launched coroutine rather than
                        // inside the plain click callback.
                        snackbarHostState.showSnackbar(context.getString(R.string.msg_copied))
                    }
                },
                onDelete = ChatDeleteAction(vm, m),
                onQuotedClick = ScrollToMessage(reversed, coroutineScope, vm, listState),
                onOpenImage = SetViewerUrl(viewerUrl),
                onOpenVideo = SetVideoUrl(videoUrl),
                onReport = ReportChatMessage(m, reportTarget),
                onBlockGlobal = BlockChatUser(m, blockTarget),
                onReact = ReactToMessage(vm, m),
            )
        }
    }
}
