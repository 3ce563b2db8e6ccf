/*
 * Holds one team's lineup as decoded by kotlinx.serialization.
 */
package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys fall back to their defaults, and the starting players are read from the JSON key
 * starting_xi.
 */
@Serializable
data class LineupSide(
    val formation: String? = null,
    val coach: LineupCoach? = null,
    @SerialName("starting_xi") val startingXi: List<LineupPlayer> = emptyList<LineupPlayer>(),
    val bench: List<LineupPlayer> = emptyList<LineupPlayer>()
)
