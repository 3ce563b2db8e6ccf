/*
 * Serializable vote request carrying a comment id (JSON key comment_id) and a vote value.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CommentVoteRequest(
    @SerialName("comment_id") val commentId: Int,
    val value: Int,
)
