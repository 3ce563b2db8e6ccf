package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

/** Lineups for a match. */
@Serializable
data class MatchLineups(
    val home: LineupSide? = null,
    val away: LineupSide? = null,
)
