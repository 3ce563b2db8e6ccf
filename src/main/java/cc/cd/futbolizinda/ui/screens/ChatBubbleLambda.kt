package cc.cd.futbolizinda.ui.screens

import androidx.compose.runtime.Composer
import cc.cd.futbolizinda.network.dto.ChatMessage
import java.time.ZonedDateTime

class ChatBubbleLambda(
    private val message: ChatMessage,
    private val isMine: Boolean,
    private val time: ZonedDateTime?,
    private val player: VoicePlayer,
    private val onPlay: () -> Unit,
    private val onPause: () -> Unit,
    private val onReply: () -> Unit,
    private val onEdit: (Any?) -> Unit,
    private val onSeekTo: (Any?) -> Unit,
    private val onRetry: (Any?) -> Unit,
    private val onLongPress: () -> Unit,
    private val onDismiss: () -> Unit,
    private val onReact: (Any?) -> Unit,
    private val index: Int,
    private val position: Int,
    private val count: Int,
) : (Composer, Int) -> Any? {
    /**
     * composer and changed come from the caller's composition and go last, after the sixteen
     * captured values; the argument order must match handleChatBubble's parameters.
     */
    override fun invoke(composer: Composer, changed: Int): Any? {
        return handleChatBubble(message, isMine, time, player, onPlay, onPause, onReply, onEdit, onSeekTo, onRetry, onLongPress, onDismiss, onReact, index, position, count, composer, changed)
    }
}
