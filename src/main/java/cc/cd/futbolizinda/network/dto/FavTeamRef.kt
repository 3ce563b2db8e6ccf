package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A user's favourite team, under the same keys the profile update sends.
 * A blank id means "no team"; a missing name or crest becomes an empty string.
 */
@Serializable
data class FavTeamRef(
    @SerialName("team_id") val id: String = "",
    @SerialName("team_name") val name: String = "",
    val crest: String = "",
)
