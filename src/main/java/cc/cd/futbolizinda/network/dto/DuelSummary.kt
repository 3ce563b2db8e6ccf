/*
 * Holds one duel's summary as a kotlinx.serialization data class, with snake_case JSON keys mapped
 * to camelCase properties through SerialName.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a JSON object missing any key still decodes; an absent
 * questions becomes 20, and absent nullable fields stay null.
 */
@Serializable
data class DuelSummary(
    val id: Int = 0,
    val status: String = "",
    val role: String = "",
    val opponent: CommentUser = CommentUser(),
    val questions: Int = 20,
    val me: DuelSide = DuelSide(),
    val them: DuelSide = DuelSide(),
    val result: String? = null,
    @SerialName("cancel_reason") val cancelReason: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("finished_at") val finishedAt: String? = null,
    @SerialName("expires_in") val expiresIn: Long = 0,
    @SerialName("is_link") val isLink: Boolean = false,
    @SerialName("invite_url") val inviteUrl: String? = null,
)
