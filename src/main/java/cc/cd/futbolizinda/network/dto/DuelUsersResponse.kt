package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

/**
 * Ответ со списком user'ов.
 */
@Serializable
data class DuelUsersResponse(
    val ok: Boolean = true,
    val users: List<CommentUser> = emptyList(),
)
