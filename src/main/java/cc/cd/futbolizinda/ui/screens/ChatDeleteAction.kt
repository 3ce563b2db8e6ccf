package cc.cd.futbolizinda.ui.screens

import cc.cd.futbolizinda.network.dto.ChatMessage

/**
 * A no-argument callback that asks ChatViewModel to delete the captured message by its id.
 */
class ChatDeleteAction(
    private val vm: ChatViewModel,
    private val message: ChatMessage,
) : () -> Unit {
    override fun invoke() {
        vm.delete(message.id)
    }
}
