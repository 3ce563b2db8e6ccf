package cc.cd.futbolizinda.ui.screens

import cc.cd.futbolizinda.network.dto.ChatMessage

/**
 * A no-argument callback that makes the captured message the reply target in ChatViewModel.
 */
class ChatReplyAction(
    private val vm: ChatViewModel,
    private val message: ChatMessage,
) : () -> Unit {
    override fun invoke() {
        vm.setReply(message)
    }
}
