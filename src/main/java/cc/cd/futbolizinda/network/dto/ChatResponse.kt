/*
 * Decodes a chat payload into messages, deleted ids, optional stats and reactions grouped by
 * string key; any omitted key falls back to its default.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ChatResponse(
    val ok: Boolean = true,
    val items: List<ChatMessage> = emptyList(),
    val deleted: List<Int> = emptyList(),
    val stats: ChatStats? = null,
    val reactions: Map<String, List<ChatReaction>> = emptyMap(),
    val rts: String? = null,
)
