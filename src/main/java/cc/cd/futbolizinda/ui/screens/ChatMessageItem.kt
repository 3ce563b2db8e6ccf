package cc.cd.futbolizinda.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import cc.cd.futbolizinda.R
import cc.cd.futbolizinda.network.dto.ChatMessage
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ChatMessageItem(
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
    private val reportTarget: MutableState<ChatMessage?>,
    private val blockTarget: MutableState<ChatMessage?>,
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        val m = items[index]
        // The previous message is looked up in `reversed` at index + 1, while this message comes
        // from `items` at index.
        val prev = reversed.getOrNull(index + 1)
        val time = parseTime(m.createdAt)
        val prevTime = parseTime(prev?.createdAt)
        // The first neighbour-less message always gets a day chip.
        val dayChanged = prev == null || dayLabel(time) != dayLabel(prevTime)
        // Messages from the same sender less than five minutes apart are grouped.
        val grouped = !dayChanged && prev != null && prev.user?.id == m.user.id &&
            time != null && prevTime != null &&
            Duration.between(prevTime, time).toMinutes() < 5
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            if (dayChanged) DayChip(dayLabel(time))
            ChatBubble(
                message = m,
                grouped = grouped,
                time = time,
                voice = voice,
                onReply = { vm.setReply(m) },
                onCopy = {
                    copyToClipboard(context, m)
                    coroutineScope.launch {
                        // showSnackbar suspends until dismissed, so it runs in a coroutine instead
                        // of the click handler.
                        snackbarHostState.showSnackbar(context.getString(R.string.msg_copied))
                    }
                },
                onEdit = { vm.startEdit(m) },
                onQuotedClick = { quotedId ->
                    val idx = reversed.indexOfFirst { it.id == quotedId }
                    if (idx >= 0) {
                        coroutineScope.launch { listState.animateScrollToItem(idx) }
                    } else {
                        vm.loadAround(quotedId)
                    }
                },
                onOpenImage = { url -> viewerUrl.value = url },
                onOpenVideo = { url -> videoUrl.value = url },
                onReport = { reportTarget.value = m },
                onBlockGlobal = { blockTarget.value = m },
                onReact = { emo -> vm.react(m.id, emo) },
            )
        }
    }
}
