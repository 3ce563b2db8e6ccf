package cc.cd.futbolizinda.network.dto

import kotlinx.serialization.Serializable

// ── Goleadores ────────────────────────────────────────────────────────────────

@Serializable
data class ScorersResponse(
    val ok: Boolean = true,
    val league: StandingsLeagueInfo? = null,
    val scorers: List<ScorerRow> = emptyList()
)
