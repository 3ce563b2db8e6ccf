/*
 * Serializable reply to a chat send; a missing ok decodes as true, a missing item as null.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ChatSendResponse(
    val ok: Boolean = true,
    val item: ChatMessage? = null,
)
