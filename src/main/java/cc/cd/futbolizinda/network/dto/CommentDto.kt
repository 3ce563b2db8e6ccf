package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Sharhlar API. `replies` — javoblar. */
@Serializable
data class CommentDto(
    val id: Int,
    val body: String = "",
    val likes: Int = 0,
    val dislikes: Int = 0,
    @SerialName("my_vote") val myVote: Int = 0,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("can_delete") val canDelete: Boolean = false,
    val user: CommentUser = CommentUser(),
    @SerialName("parent_id") val parentId: Int? = null,
    @SerialName("reply_to") val replyTo: CommentUser? = null,
    val replies: List<CommentDto> = emptyList(),
)
