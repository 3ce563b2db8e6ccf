/*
 * Callback object that, when invoked, records the author of one captured chat message as the
 * pending block target.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.runtime.MutableState
import cc.cd.futbolizinda.network.dto.ChatMessage
import cc.cd.futbolizinda.network.dto.CommentUser

internal class BlockChatUser(
    private val m: ChatMessage,
    private val blockTarget: MutableState<CommentUser?>,
) : () -> Unit {
    override fun invoke() {
        // Compose readers of this state see the new value on their next recomposition.
        blockTarget.value = m.user
    }
}
