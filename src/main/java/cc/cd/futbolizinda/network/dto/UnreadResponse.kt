package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

/**
 * Unread notification count; absent keys decode as ok and 0.
 */
@Serializable
data class UnreadResponse(
    val ok: Boolean = true,
    val unread: Int = 0,
)
