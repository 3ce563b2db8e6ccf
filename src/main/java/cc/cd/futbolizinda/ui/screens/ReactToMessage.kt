/*
 * Callback that forwards a reaction string for one captured message to the chat view model.
 */
package cc.cd.futbolizinda.ui.screens

import cc.cd.futbolizinda.network.dto.ChatMessage

internal class ReactToMessage(
    private val vm: ChatViewModel,
    private val m: ChatMessage,
) : (String) -> Unit {
    override fun invoke(e: String) {
        vm.react(m.id, e)
    }
}
