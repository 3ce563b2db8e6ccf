package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import cc.cd.futbolizinda.network.dto.ChatMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Scroll to a chat message by id; if it is not loaded, load the older page.
internal class ScrollToMessage(
    private val reversed: List<ChatMessage>,
    private val scope: CoroutineScope,
    private val vm: ChatViewModel,
    private val listState: LazyListState,
) : (Int) -> Unit {
    override fun invoke(id: Int) {
        // The index found in reversed is used directly as the LazyList item index, so both orders
        // must match. A missing id only loads older messages and does not scroll.
        val idx = reversed.indexOfFirst { it.id == id }
        if (idx >= 0) scope.launch { listState.animateScrollToItem(idx) }
        else vm.loadOlder()
    }
}
