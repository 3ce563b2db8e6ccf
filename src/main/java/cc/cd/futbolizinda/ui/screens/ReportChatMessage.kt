/*
 * Callback that sets the report target to the string "chat" paired with the captured message's id.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.runtime.MutableState
import cc.cd.futbolizinda.network.dto.ChatMessage

internal class ReportChatMessage(
    private val m: ChatMessage,
    private val reportTarget: MutableState<Pair<String, Int>?>,
) : () -> Unit {
    override fun invoke() {
        reportTarget.value = "chat" to m.id
    }
}
