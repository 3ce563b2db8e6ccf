/*
 * Decoded public user reply; absent JSON keys default to ok true, a null user and false flags.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PublicUserResponse(
    val ok: Boolean = true,
    val user: PublicUser? = null,
    @SerialName("is_me") val isMe: Boolean = false,
    @SerialName("is_blocked") val isBlocked: Boolean = false,
)
