/*
 * Serializable league statistics payload in which every field has a default, so missing keys
 * decode to null, empty or true.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LeagueStatsResponse(
    val ok: Boolean = true,
    val league: StandingsLeagueInfo? = null,
    val season: String? = null,
    @SerialName("stat_types") val statTypes: List<StatType> = emptyList(),
    val leaders: Leaders? = null,
    @SerialName("best_xi") val bestXi: BestXi? = null,
)
