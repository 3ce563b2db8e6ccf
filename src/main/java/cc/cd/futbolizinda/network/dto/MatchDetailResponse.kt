package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Match detail response shape.
 */
@Serializable
data class MatchDetailResponse(
    val ok: Boolean = true,
    val match: Match? = null,
    val events: List<MatchEvent> = emptyList(),
    val statistics: MatchStatistics? = null,
    val lineups: MatchLineups? = null,
    @SerialName("head_to_head") val headToHead: List<Match> = emptyList(),
    val referee: RefereeLite? = null,
    val venue: VenueLite? = null,
    @SerialName("has_analysis") val hasAnalysis: Boolean = false,
)
