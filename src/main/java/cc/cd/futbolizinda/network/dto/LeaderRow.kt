package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One line of a league leaders table. value is kept as text, so goals show as "12" and
 * ratings as "7.45".
 */
@Serializable
data class LeaderRow(
    val rank: Int = 0,
    @SerialName("player_id") val playerId: String? = null,
    @SerialName("player_name") val playerName: String? = null,
    val photo: String? = null,
    @SerialName("team_id") val teamId: String? = null,
    @SerialName("team_name") val teamName: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val value: String? = null,
    val matches: Int? = null,
)
