package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Partidos de UNA liga, por jornada.
 */
@Serializable
data class LeagueMatchesResponse(
    val ok: Boolean = true,
    @SerialName("league_id") val leagueId: String? = null,
    val matchdays: List<Int> = emptyList(),
    @SerialName("selected_matchday") val selectedMatchday: Int? = null,
    val items: List<Match> = emptyList(),
)
