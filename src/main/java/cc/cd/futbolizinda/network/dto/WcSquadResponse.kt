/*
 * Serializable squad reply with a status flag, team info and players.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

/**
 * Absent fields decode to defaults: ok true, no team, empty players.
 */
@Serializable
data class WcSquadResponse(
    val ok: Boolean = true,
    val team: WcTeamInfo? = null,
    val players: List<WcPlayer> = emptyList()
)
