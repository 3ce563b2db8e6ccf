/*
 * Serializable body for adding a comment, with an optional parentId sent as parent_id.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CommentAddRequest(
    val type: String,
    val id: String,
    val body: String,
    @SerialName("parent_id") val parentId: Int? = null,
)
