/*
 * Decodes a comments reply: the comment items, their totals, and whether the viewer is logged in
 * and may comment.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a JSON key that is missing decodes instead of failing.
 */
@Serializable
data class CommentsResponse(
    val ok: Boolean = true,
    val items: List<CommentDto> = emptyList(),
    val total: Int = 0,
    @SerialName("total_top") val totalTop: Int = 0,
    @SerialName("logged_in") val loggedIn: Boolean = false,
    @SerialName("can_comment") val canComment: Boolean = false,
)
