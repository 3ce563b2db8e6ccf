/*
 * Serializable player reply in which a missing ok reads as true and a missing player as null.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class PlayerResponse(
    val ok: Boolean = true,
    val player: PlayerDetail? = null,
)
