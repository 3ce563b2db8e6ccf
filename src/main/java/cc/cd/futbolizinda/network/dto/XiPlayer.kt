package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One player of the best XI; every field defaults to null.
 */
@Serializable
data class XiPlayer(
    @SerialName("player_id") val playerId: String? = null,
    val name: String? = null,
    val photo: String? = null,
    @SerialName("team_name") val teamName: String? = null,
    val rating: Double? = null,
)
