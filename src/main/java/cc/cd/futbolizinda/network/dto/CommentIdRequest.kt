/*
 * Request body that sends one comment id under the JSON key comment_id.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CommentIdRequest(@SerialName("comment_id") val commentId: Int)
