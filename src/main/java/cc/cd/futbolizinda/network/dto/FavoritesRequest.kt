package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * "sync" sends teams; "add" sends teamId, teamName and crest; "remove" sends only teamId.
 * Unused fields stay null.
 */
@Serializable
data class FavoritesRequest(
    val action: String,
    val teams: List<FavTeamDto>? = null,
    @SerialName("team_id") val teamId: String? = null,
    @SerialName("team_name") val teamName: String? = null,
    val crest: String? = null,
)
