/*
 * Serializable team record; team_id must be present, while team_name and crest default to empty
 * strings.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FavTeamDto(
    @SerialName("team_id") val teamId: String,
    @SerialName("team_name") val teamName: String = "",
    val crest: String = ""
)
