/*
 * Wraps optional league details and standing rows; an absent ok decodes as true and absent
 * standings as an empty list.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class StandingsResponse(
    val ok: Boolean = true,
    val league: StandingsLeagueInfo? = null,
    val standings: List<StandingRow> = emptyList(),
)
