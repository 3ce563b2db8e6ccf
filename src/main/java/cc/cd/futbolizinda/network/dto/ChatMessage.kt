package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Сообщение чата. */
@Serializable
data class ChatMessage(
    val id: Int,
    val kind: String = "text",
    val body: String = "",
    val media: String? = null,
    val mime: String? = null,
    val duration: Int? = null,
    val width: Int? = null,
    val height: Int? = null,
    @SerialName("created_at") val createdAt: String? = null,
    val mine: Boolean = false,
    @SerialName("can_delete") val canDelete: Boolean = false,
    val user: CommentUser = CommentUser(),
    val reply: ChatReplyRef? = null,
    val reactions: List<ChatReaction> = emptyList(),
)
