/*
 * Serializable reply to adding a comment; absent fields default to ok true, null item and total
 * zero.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class CommentAddResponse(
    val ok: Boolean = true,
    val item: CommentDto? = null,
    val total: Int = 0,
)
